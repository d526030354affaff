package ZenteVan;

/**
 * Decodes Avro binary encoded records (the Storage Read API's serialized_binary_rows: the rows'
 * root records one after another) by their schema, reporting each value to the listener.
 */
class RecordParser
{
	private final RecordParserListener listener;
	private AvroSchema schema;

	RecordParser(RecordParserListener listener)
	{
		this.listener = listener;
	}

	public void setSchema(AvroSchema schema)
	{
		this.schema = schema;
		listener.onSchema(schema);
	}

	/** Decodes the records in length bytes of data from offset. */
	public void decode(byte[] data, int offset, int length) throws SqlException
	{
		ParseBuffer buffer = new ParseBuffer(data, offset, length);
		while (buffer.hasMore())
		{
			decodeValue(null, schema, null, buffer);
		}
	}

	private void decodeValue(String name, AvroSchema schema, FeedEntry field, ParseBuffer buffer) throws SqlException
	{
		switch (schema.type)
		{
			case Null:
				listener.onValue(name, schema, field, null, buffer);
				break;
			case Boolean:
				listener.onValue(name, schema, field, Boolean.valueOf(buffer.readBoolean()), buffer);
				break;
			case Int:
			case CLong:
				listener.onValue(name, schema, field, Long.valueOf(buffer.readLong()), buffer);
				break;
			case CFloat:
				listener.onValue(name, schema, field, Float.valueOf(buffer.readFloat()), buffer);
				break;
			case Double:
				listener.onValue(name, schema, field, Double.valueOf(buffer.readDouble()), buffer);
				break;
			case Bytes:
				listener.onValue(name, schema, field, buffer.readBytes(), buffer);
				break;
			case CString:
				listener.onValue(name, schema, field, buffer.readString(), buffer);
				break;
			case Fixed:
				listener.onValue(name, schema, field, buffer.readFixed(((AvroSchemaParser.FixedSchema) schema).size), buffer);
				break;
			case Enums:
				listener.onValue(name, schema, field, ((AvroSchemaParser.EnumSchema) schema).symbols[(int) buffer.readLong()], buffer);
				break;
			case Unions:
				int branch = (int) buffer.readLong();
				AvroSchemaParser.UnionSchema union = (AvroSchemaParser.UnionSchema) schema;
				if (branch < 0 || branch >= union.branches.size())
				{
					throw ExceptionFactory.create(new ErrorInfo2("Invalid Avro union branch " + branch + "."));
				}
				decodeValue(name, union.branches.get(branch), field, buffer);
				break;
			case Arrays:
				listener.onStartArray(name, schema, field, buffer);
				AvroSchema itemSchema = ((TypedSource) schema).itemSchema;
				for (long count = readBlockCount(buffer); count != 0; count = readBlockCount(buffer))
				{
					for (long i = 0; i < count; i++)
					{
						decodeValue(null, itemSchema, field, buffer);
					}
				}
				listener.onEndArray();
				break;
			case Maps:
				listener.onStartStruct(name, schema, field, buffer);
				AvroSchema valueSchema = ((TypedSource) schema).itemSchema;
				for (long count = readBlockCount(buffer); count != 0; count = readBlockCount(buffer))
				{
					for (long i = 0; i < count; i++)
					{
						decodeValue(buffer.readString(), valueSchema, field, buffer);
					}
				}
				listener.onEnd();
				break;
			case Records:
				AvroSchemaParser.RecordSchema record = (AvroSchemaParser.RecordSchema) schema;
				if (name != null)
				{
					// the field that holds the record
					listener.onStartValue(name, schema, field, buffer);
				}
				listener.onStartValue(record.name, schema, field, buffer);
				for (int i = 0; i < record.fields.size(); i++)
				{
					FeedEntry child = record.fields.get(i);
					decodeValue(child.name, child.schema, child, buffer);
				}
				listener.onEndValue();
				if (name != null)
				{
					listener.onEndValue();
				}
				break;
		}
	}

	/** The item count of the next array or map block; a negative count is followed by the block's byte size. */
	private static long readBlockCount(ParseBuffer buffer) throws SqlException
	{
		long count = buffer.readLong();
		if (count < 0)
		{
			count = -count;
			buffer.readLong();
		}
		return count;
	}
}
