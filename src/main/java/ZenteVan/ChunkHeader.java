package ZenteVan;

/** The data handler structure. */
class ChunkHeader
{
  /** Data handler label. */
  public String label = "";

  /** Processed data. */
  public byte[] payload =  SystemConstants.EMPTY_BYTES;
  
  /** Reads the label and payload from the reader at the given index. */
  public void readFrom(AsnReader reader, int index)
	{
		// Label and payload are read in this order within the one sequence that starts at index.
		reader.beginSequence(index);
		label = reader.readString();
		payload = reader.readBytes();
		reader.endSequence();
	}
}
