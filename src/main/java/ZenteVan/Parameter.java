package ZenteVan;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A parameter of a statement: its name (null for a positional ?), its value as the query engine
 * takes it, its JDBC type (java.sql.Types, taken from the value until one is set) and its
 * position among the statement's parameters (1-based).
 */
public class Parameter
{
	private final String name;
	private Object value;
	private int sqlType;
	private int position;

	public Parameter(String name, Object value)
	{
		this.name = name;
		this.value = value;
		this.sqlType = typeOf(value);
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public int getSqlType()
	{
		return sqlType;
	}

	public void setSqlType(int sqlType)
	{
		this.sqlType = sqlType;
	}

	/** The position among the parameters (1-based); 0 before it is added to a list. */
	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	/** The value as text: numbers plain, date-time values by their kind, binary in Base64. */
	public String getValueAsString()
	{
		if (value == null)
			return null;
		if (value instanceof DateTimeValue)
			return value.toString();
		return DateValueConverter.asString(value, null);
	}

	/** The JDBC type of a value (VARCHAR for none or an unknown kind). */
	static int typeOf(Object value)
	{
		if (value instanceof Integer)
			return Types.INTEGER;
		if (value instanceof Long)
			return Types.BIGINT;
		if (value instanceof Short)
			return Types.SMALLINT;
		if (value instanceof Byte)
			return Types.TINYINT;
		if (value instanceof Boolean)
			return Types.BOOLEAN;
		if (value instanceof Float)
			return Types.FLOAT;
		if (value instanceof Double)
			return Types.DOUBLE;
		if (value instanceof BigDecimal)
			return Types.DECIMAL;
		if (value instanceof byte[] || value instanceof java.io.InputStream)
			return Types.VARBINARY;
		if (value instanceof java.sql.Date)
			return Types.DATE;
		if (value instanceof java.sql.Time)
			return Types.TIME;
		if (value instanceof java.util.Date)
			return Types.TIMESTAMP;
		if (value instanceof DateTimeValue)
		{
			int kind = ((DateTimeValue) value).getKind();
			return kind == DateTimeValue.DATE ? Types.DATE : kind == DateTimeValue.TIME ? Types.TIME : Types.TIMESTAMP;
		}
		return Types.VARCHAR;
	}

	/** A copy of this parameter under another name (same value, type and position). */
	public Parameter withName(String name)
	{
		Parameter copy = new Parameter(name, value);
		copy.sqlType = sqlType;
		copy.position = position;
		return copy;
	}
}
