package ZenteVan;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A value of the query engine: the value, the text it was written as (a literal's text), its
 * JDBC type, and whether it is fixed (update leaves a fixed value as it is).
 */
public class ColumnType implements QueryResult
{
	/** SQL NULL (shared, so it cannot be set). */
	public static final ColumnType NULL_VALUE = new ColumnType(null, "NULL", Types.NULL, true)
	{
		@Override
		public void setValue(Object value)
		{
			throw new UnsupportedOperationException("The NULL value is constant.");
		}
	};

	private Object value;
	private final String text;
	private final int typeCode;
	private final boolean frozen;

	public ColumnType(Object value, String text)
	{
		this(value, text, typeOf(value), false);
	}

	public ColumnType(Object value, String text, int typeCode, boolean frozen)
	{
		this.value = value;
		this.text = text;
		this.typeCode = typeCode;
		this.frozen = frozen;
	}

	/** The JDBC type of a Java value as the engine holds it. */
	static int typeOf(Object value)
	{
		if (value == null)
			return Types.NULL;
		if (value instanceof Boolean)
			return Types.BOOLEAN;
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
			return Types.INTEGER;
		if (value instanceof Long)
			return Types.BIGINT;
		if (value instanceof Double || value instanceof Float)
			return Types.DOUBLE;
		if (value instanceof Number)
			return Types.DECIMAL;
		if (value instanceof DateTimeValue)
			return Types.TIMESTAMP;
		if (value instanceof byte[])
			return Types.VARBINARY;
		return Types.VARCHAR;
	}

	@Override
	public Object getValue()
	{
		return value;
	}

	@Override
	public void setValue(Object value)
	{
		this.value = value;
	}

	@Override
	public void update(Object value)
	{
		if (!frozen)
			this.value = value;
	}

	@Override
	public boolean hasNoEntries()
	{
		return value == null;
	}

	@Override
	public int compareKeys(QueryResult other, Block context)
	{
		return compareValues(value, other == null ? null : other.getValue(), context);
	}

	@Override
	public int getScale()
	{
		return value instanceof BigDecimal ? ((BigDecimal) value).scale() : -99;
	}

	@Override
	public int getTypeCode()
	{
		return typeCode;
	}

	/**
	 * Compares two values of the engine: numbers by value, date-time values by instant, booleans
	 * false before true, text by the context's case rule (exactly without a context); NULL sorts first.
	 */
	public static int compareValues(Object left, Object right, Block context)
	{
		if (left == null || right == null)
			return left == null ? (right == null ? 0 : -1) : 1;
		if (left instanceof Number && right instanceof Number)
			return toDecimal(left).compareTo(toDecimal(right));
		if (left instanceof Number || right instanceof Number)
		{
			BigDecimal l = toDecimalOrNull(left);
			BigDecimal r = toDecimalOrNull(right);
			if (l != null && r != null)
				return l.compareTo(r);
		}
		if (left instanceof DateTimeValue && right instanceof DateTimeValue)
			return Long.compare(((DateTimeValue) left).getInstant().getTicks(),
					((DateTimeValue) right).getInstant().getTicks());
		if (left instanceof Boolean && right instanceof Boolean)
			return Boolean.compare((Boolean) left, (Boolean) right);
		TypeHandler formatter = context != null ? context.getFormatter(false) : TypeHandler.factory.create();
		String l = formatter.format(left);
		String r = formatter.format(right);
		boolean ignoreCase = context != null && context.isCaseInsensitive();
		return ignoreCase ? l.compareToIgnoreCase(r) : l.compareTo(r);
	}

	private static BigDecimal toDecimal(Object number)
	{
		if (number instanceof BigDecimal)
			return (BigDecimal) number;
		if (number instanceof Double || number instanceof Float)
			return BigDecimal.valueOf(((Number) number).doubleValue());
		return new BigDecimal(number.toString());
	}

	private static BigDecimal toDecimalOrNull(Object value)
	{
		if (value instanceof Number)
			return toDecimal(value);
		if (value instanceof String)
		{
			try
			{
				return new BigDecimal(((String) value).trim());
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof QueryResult))
			return false;
		Object other = ((QueryResult) o).getValue();
		if (value == null || other == null)
			return value == null && other == null;
		return compareValues(value, other, null) == 0;
	}

	@Override
	public int hashCode()
	{
		BigDecimal number = toDecimalOrNull(value);
		if (number != null)
			return number.stripTrailingZeros().hashCode();
		if (value instanceof DateTimeValue)
			return Long.hashCode(((DateTimeValue) value).getInstant().getTicks());
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString()
	{
		if (text != null)
			return text;
		return value == null ? NULL_VALUE.text : String.valueOf(value);
	}
}
