package ZenteVan;

/**
 * Receives the values RecordParser decodes from Avro binary data. A record starts with
 * onStartValue under its type name (names of BigQuery's own record types start with "__");
 * a field holding a record starts with onStartValue under the field name, then the record's.
 * Array items and map values have no name (null); a null (or null union branch) is onValue
 * with a null value.
 */
public interface RecordParserListener
{
	void onSchema(AvroSchema schema);

	void onStartValue(String name, AvroSchema schema, FeedEntry field, ParseBuffer buffer);

	void onEndValue();

	void onStartArray(String name, AvroSchema schema, FeedEntry field, ParseBuffer buffer);

	void onEndArray();

	void onStartStruct(String name, AvroSchema schema, FeedEntry field, ParseBuffer buffer);

	void onEnd();

	void onValue(String name, AvroSchema schema, FeedEntry field, Object value, ParseBuffer buffer);
}
