package ZenteVan;

/** A field of an Avro record schema: its name and the schema of its values. */
public class FeedEntry
{
	public final String name;
	public final AvroSchema schema;

	public FeedEntry(String name, AvroSchema schema)
	{
		this.name = name;
		this.schema = schema;
	}
}
