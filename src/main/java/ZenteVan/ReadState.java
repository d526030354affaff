package ZenteVan;

/**
 * the state of the reading process.
 */
public enum ReadState 
{
	S_START,
	S_HEADER_MAGIC,
	S_HEADER_META,
	S_HEADER_SYNC,
	S_BLOCK,
	/* Indicates that a sync marker has been read. */
	S_SYNC_MARKER,
	/* Indicates that reading is complete. */
	S_END;
}
