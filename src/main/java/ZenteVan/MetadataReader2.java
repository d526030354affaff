package ZenteVan;

/**
 * Reads one encapsulated Arrow IPC message (the Storage Read API's serialized schema or record batch):
 * an optional continuation marker, the metadata length, the flatbuffer Message, then the body.
 */
public class MetadataReader2
{
	private final byte[] data;
	private final int metadataStart;
	private final int metadataLength;

	public MetadataReader2(byte[] data) throws Exception
	{
		this.data = data;
		int length = BinaryReader.intAt(data, 0);
		if (length == -1)
		{
			// continuation marker, then the length
			metadataLength = BinaryReader.intAt(data, 4);
			metadataStart = 8;
		}
		else
		{
			metadataLength = length;
			metadataStart = 4;
		}
	}

	private int rootOffset() throws Exception
	{
		return metadataStart + BinaryReader.intAt(data, metadataStart);
	}

	/** The Message table (version, header, body length). */
	public FlatTableReader readRecord() throws Exception
	{
		return new FlatTableReader(rootOffset(), data);
	}

	/** The fields of a Schema message header. */
	public ArrowSchema readColumns(FlatTable schema) throws Exception
	{
		return new ArrowSchema(rootOffset(), schema.position, data);
	}

	/** The vectors of a RecordBatch message header, laid over the message body. */
	public SequenceDecoder readRows(FlatTable recordBatch, int version, ArrowSchema schema) throws Exception
	{
		SequenceDecoder rows = new SequenceDecoder(recordBatch.position, data, version);
		rows.setSizes(metadataStart + metadataLength, metadataLength);
		rows.loadFields(schema);
		return rows;
	}
}
