package ZenteVan;

import java.util.HashMap;

/**
 * What a Storage Read API read session hands to the read of its stream: the stream, the output
 * columns, the flattened field tree and the schema the rows come in (Arrow or Avro).
 */
public class StorageReadState
{
	final String streamName;

	/** Output column index by lower-cased query column name. */
	final HashMap nameIndex;

	final ArrowSchema arrowSchema;

	final AvroSchema avroSchema;

	/** The UnnestArrays mode: "none", "metadata" or "data". */
	final String format;

	/** For each field of the flattened tree: its type code (0 for repeated fields). */
	final int[] typeIds;

	/** For each field: how many fields its subtree spans (1 for a leaf or a repeated field). */
	final int[] skipTable;

	/** For each field: the same subtree sizes, as the row readers skip by them. */
	final int[] skipCounts;

	/** For each field: how many output columns it covers. */
	final int[] repeatCounts;

	/** For each field: whether it is read whole as a repeated value. */
	final boolean[] repeatedFlags;

	public StorageReadState(String streamName, HashMap nameIndex, FieldSchema root, ArrowSchema arrowSchema, String format)
	{
		this(streamName, nameIndex, root, arrowSchema, null, format);
	}

	public StorageReadState(String streamName, HashMap nameIndex, FieldSchema root, AvroSchema avroSchema, String format)
	{
		this(streamName, nameIndex, root, null, avroSchema, format);
	}

	private StorageReadState(String streamName, HashMap nameIndex, FieldSchema root, ArrowSchema arrowSchema,
			AvroSchema avroSchema, String format)
	{
		this.streamName = streamName;
		this.nameIndex = nameIndex;
		this.arrowSchema = arrowSchema;
		this.avroSchema = avroSchema;
		this.format = format;
		this.typeIds = root.getFieldTypes();
		this.skipTable = root.getSubtreeSizes();
		this.skipCounts = root.getSubtreeSizes();
		this.repeatCounts = root.getLeafCounts();
		this.repeatedFlags = root.getRepeatedFlags();
	}
}
