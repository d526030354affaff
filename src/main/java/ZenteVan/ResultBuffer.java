package ZenteVan;

import static ZenteVan.SystemConstants.EMPTY_BYTES;

import java.util.Vector;

/**
 * Holds the buffered query result.
 */
class ResultBuffer extends BaseDelimiterSet
{
    public ColumnSpec2 queryOptions = new ColumnSpec2();
	
    public ColumnSpec2 resultOptions = new ColumnSpec2();

    public ContextMetadata context = new ContextMetadata(null);

    public long startTime = 0L;

    public long endTime = 0L;
    
	/**
	 * The metered row count
	 */
	public long rowCount = 0L;

	/**
	 * The metered byte count
	 */
	public long byteCount = 0L;

    public Vector columns = new Vector();

    public Vector rows = new Vector();

	public boolean complete = false;

	public int status = 0;

	/**
	 * These default to the shared EMPTY_BYTES array rather than to null.
	 */
	public byte[] headerBytes = EMPTY_BYTES;

	public byte[] trailerBytes = EMPTY_BYTES;

    /* ------------------------------------------------------------------ */
    /**
     * Clone the buffer.
     * <p>
     * @return The cloned buffer.
     * @throws java.lang.CloneNotSupportedException if anything goes wrong.
     */
    /* ------------------------------------------------------------------ */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // No field of this class is copied here, so the clone gets only whatever copy super.clone
        // makes.
        return super.clone();
    }
}
