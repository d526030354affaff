package ZenteVan;

/**
 * A cursor that traverses through a list of buffers.
 *
 */

public abstract class BufferCursor
{
	
	/**
	 * Turns the cursor to the specified <i>position</i>.
	 * 
	 * @param position
	 * @throws DriverException2
	 */

	public void seek(int position) throws DriverException2
	{
		if (!KeyUtils.isLegalKeySize(legalKeySizes, position))
		{
			KeyUtils.throwIllegalKeySize(legalKeySizes);
		}

		this.keySize = position;
	}
	
	/**
	 * The list of buffers to be traversed through.
	 */
	
	protected KeySpec2[] legalKeySizes;
	
	/**
	 * The current position.
	 */
	
	protected int keySize;
}
