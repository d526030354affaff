package ZenteVan;

/**
 * The text of an Avro value read through the Storage Read API when arrays are unnested into rows,
 * by the column's type code (1 TIMESTAMP, 2 DATE, 3 TIME, 4 DATETIME, 5 NUMERIC, 6 BIGNUMERIC):
 * the same text ArrowRowDecoder gives for these types.
 */
class AvroValueFormat
{
	static String format(int typeCode, AvroSchema schema, Object value)
	{
		if (value == null)
		{
			return null;
		}
		switch (typeCode)
		{
			case 1:
				return ArrowRowReader.formatTimestampNanos(((Long) value).longValue());
			case 2:
				return ArrowRowReader.formatDate(((Long) value).intValue());
			case 3:
				return ArrowRowReader.formatTimestampMillis(((Long) value).longValue());
			case 5:
			case 6:
				return BinaryReader.toScaledDecimal((byte[]) value, schema.scale, schema.precision).toString();
			default:
				if (value instanceof byte[])
				{
					return StringUtil.encodeBytes((byte[]) value);
				}
				return value.toString();
		}
	}
}
