package ZenteVan;

/**
 * A range of legal sizes in bits, from min to max in steps of skip (0: min only), as algorithms
 * give their key, block and tag sizes.
 */
public class KeySpec2
{
	private final int minSize;
	private final int maxSize;
	private final int skipSize;

	public KeySpec2(int minSize, int maxSize, int skipSize)
	{
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.skipSize = skipSize;
	}

	public int getMinSize()
	{
		return minSize;
	}

	public int getMaxSize()
	{
		return maxSize;
	}

	public int getSkipSize()
	{
		return skipSize;
	}
}
