package ZenteVan;

/**
 * One buffer of an Arrow field's layout: what the buffer holds and the bit width of its slots.
 */
public class BufferLayout
{
	public static final int VALIDITY = 0;
	public static final int DATA = 1;
	public static final int OFFSET = 2;
	public static final int TYPE_ID = 3;

	private final int kind;
	private final int bitWidth;

	public BufferLayout(int kind, int bitWidth)
	{
		this.kind = kind;
		this.bitWidth = bitWidth;
	}

	public static BufferLayout validityBuffer()
	{
		return new BufferLayout(VALIDITY, 1);
	}

	public static BufferLayout bitBuffer()
	{
		return new BufferLayout(DATA, 1);
	}

	public static BufferLayout fixedWidth(int bitWidth)
	{
		return new BufferLayout(DATA, bitWidth);
	}

	public static BufferLayout offsetBuffer()
	{
		return new BufferLayout(OFFSET, 32);
	}

	public static BufferLayout typeIdBuffer()
	{
		return new BufferLayout(TYPE_ID, 8);
	}

	public static BufferLayout dataBuffer()
	{
		return new BufferLayout(DATA, 8);
	}
}
