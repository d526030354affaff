package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Date;

/**
 * Converts values between their Java forms and the JDBC types (java.sql.Types) the query engine
 * gives its columns: text, numbers, booleans, date-time values (DateTimeValue), binary (byte[]).
 * A strict handler refuses text it cannot read as the type asked for; a lenient one gives null.
 */
public class TypeHandler
{
	/** Makes the handlers the engine converts with. */
	public interface Factory
	{
		TypeHandler create();
	}

	public static final Factory factory = TypeHandler::new;

	private boolean strict;

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	/** A date-time value of that wall clock in the local time zone. */
	public static DateTimeValue fromLocalDateTime(LocalDateTime t)
	{
		return new DateTimeValue(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(),
				t.getSecond(), (long) t.getNano());
	}

	// ------------------------------------------------------------ by type

	/**
	 * The value as the Java value of a column of that JDBC type (scale: the digits kept after the
	 * point of a DECIMAL or NUMERIC, none when negative). Types without a Java form of their own
	 * keep the value.
	 */
	public Object convert(Object value, int sqlType, int scale) throws SqlException
	{
		if (value == null)
			return null;
		if (value instanceof String && !isText(sqlType))
			return parse((String) value, sqlType, scale);
		switch (sqlType)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return asString(value);
		case Types.TINYINT:
			return toByte(value);
		case Types.SMALLINT:
			return toShort(value);
		case Types.INTEGER:
			return toInt(value);
		case Types.BIGINT:
			return toLong(value);
		case Types.REAL:
		case Types.FLOAT:
			return toFloat(value, scale);
		case Types.DOUBLE:
			return toDouble(value, scale);
		case Types.DECIMAL:
		case Types.NUMERIC:
			return toBigDecimal(value, scale);
		case Types.BIT:
		case Types.BOOLEAN:
			return toBoolean(value);
		case Types.DATE:
			return withKind(toDateTime(value), DateTimeValue.DATE);
		case Types.TIME:
			return withKind(toDateTime(value), DateTimeValue.TIME);
		case Types.TIMESTAMP:
			return withKind(toDateTime(value), DateTimeValue.TIMESTAMP);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return toBytes(value, StandardCharsets.UTF_8, null);
		default:
			return normalize(value);
		}
	}

	/** The value of text as a value of that JDBC type; empty text is null. */
	public Object parse(String text, int sqlType, int scale) throws SqlException
	{
		if (text == null)
			return null;
		if (isText(sqlType) || sqlType == Types.OTHER || sqlType == Types.NULL)
			return text;
		String t = text.trim();
		if (t.length() == 0)
			return null;
		try
		{
			switch (sqlType)
			{
			case Types.TINYINT:
				return Byte.valueOf(new BigDecimal(t).byteValueExact());
			case Types.SMALLINT:
				return Short.valueOf(new BigDecimal(t).shortValueExact());
			case Types.INTEGER:
				return Integer.valueOf(new BigDecimal(t).intValueExact());
			case Types.BIGINT:
				return Long.valueOf(new BigDecimal(t).longValueExact());
			case Types.REAL:
			case Types.FLOAT:
				return Float.valueOf(t);
			case Types.DOUBLE:
				return Double.valueOf(t);
			case Types.DECIMAL:
			case Types.NUMERIC:
				return scaled(new BigDecimal(t), scale);
			case Types.BIT:
			case Types.BOOLEAN:
				return parseBoolean(t);
			case Types.DATE:
				return withKind(parseDateTime(t), DateTimeValue.DATE);
			case Types.TIME:
				return withKind(parseDateTime(t), DateTimeValue.TIME);
			case Types.TIMESTAMP:
				return withKind(parseDateTime(t), DateTimeValue.TIMESTAMP);
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return PathUtil.decodeBytes(t);
			default:
				return text;
			}
		}
		catch (RuntimeException e)
		{
			if (strict)
				throw new SqlException("TypeHandler", "The value [" + text + "] is not a valid "
						+ SqlTypes.getTypeName(sqlType) + " value.", e);
			return null;
		}
	}

	public Object parse(Object value, int sqlType, int scale) throws SqlException
	{
		return value == null || value instanceof String ? parse((String) value, sqlType, scale)
				: convert(value, sqlType, scale);
	}

	/** The value in its plain Java form: date-time values of java.util.Date, numbers as they are. */
	public Object normalize(Object value)
	{
		if (value instanceof Date)
			return new DateTimeValue((Date) value);
		if (value instanceof LocalDateTime)
			return fromLocalDateTime((LocalDateTime) value);
		if (value instanceof Character)
			return value.toString();
		return value;
	}

	// ------------------------------------------------------------ text

	/** The value as text (see format). */
	public String asString(Object value)
	{
		return format(value);
	}

	/** The text of a value: numbers plain, date-time values by their kind, binary in Base64. */
	public String format(Object value)
	{
		if (value == null)
			return null;
		if (value instanceof DateTimeValue)
			return value.toString();
		if (value instanceof Double || value instanceof Float)
		{
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return Long.toString((long) d);
			return value.toString();
		}
		if (value instanceof InputStream)
			return Base64.getEncoder().encodeToString(readAll((InputStream) value));
		return DateValueConverter.asString(value, null);
	}

	public DateTimeValue parseDateTime(String text) throws SqlException
	{
		try
		{
			return DateTimeValue.parse(text, true, false);
		}
		catch (IllegalArgumentException e)
		{
			throw new SqlException("TypeHandler", e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------ numbers and booleans

	public BigDecimal toBigDecimal(Object value, int scale) throws SqlException
	{
		BigDecimal n;
		if (value instanceof BigDecimal)
			n = (BigDecimal) value;
		else if (value instanceof Double || value instanceof Float)
			n = BigDecimal.valueOf(((Number) value).doubleValue());
		else if (value instanceof Number)
			n = new BigDecimal(value.toString());
		else if (value instanceof Boolean)
			n = ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		else if (value instanceof DateTimeValue)
			n = BigDecimal.valueOf(((DateTimeValue) value).getMillis());
		else
			n = (BigDecimal) parse(format(value), Types.DECIMAL, -1);
		return n == null ? null : scaled(n, scale);
	}

	public double toDouble(Object value, int scale) throws SqlException
	{
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		BigDecimal n = toBigDecimal(value, -1);
		return n == null ? 0 : n.doubleValue();
	}

	public float toFloat(Object value, int scale) throws SqlException
	{
		return (float) toDouble(value, scale);
	}

	public long toLong(Object value) throws SqlException
	{
		if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
			return ((Number) value).longValue();
		BigDecimal n = toBigDecimal(value, -1);
		return n == null ? 0 : n.setScale(0, RoundingMode.DOWN).longValue();
	}

	public int toInt(Object value) throws SqlException
	{
		return (int) toLong(value);
	}

	public short toShort(Object value) throws SqlException
	{
		return (short) toLong(value);
	}

	public byte toByte(Object value) throws SqlException
	{
		return (byte) toLong(value);
	}

	public boolean toBoolean(Object value) throws SqlException
	{
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		Object b = value == null ? null : parse(format(value), Types.BOOLEAN, 0);
		return b != null && (Boolean) b;
	}

	/** The bytes of a value: binary as it is, a stream read whole, text in the charset given. */
	public byte[] toBytes(Object value, Charset charset, byte[] defaultValue) throws SqlException
	{
		if (value == null)
			return defaultValue;
		if (value instanceof byte[])
			return (byte[]) value;
		if (value instanceof InputStream)
			return readAll((InputStream) value);
		return format(value).getBytes(charset != null ? charset : StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------ with defaults

	public long getLong(Object value, long defaultValue) throws SqlException
	{
		return value == null ? defaultValue : toLong(value);
	}

	public int getInt(Object value, int defaultValue) throws SqlException
	{
		return value == null ? defaultValue : toInt(value);
	}

	public short getShort(Object value, short defaultValue) throws SqlException
	{
		return value == null ? defaultValue : toShort(value);
	}

	public byte getByte(Object value, byte defaultValue) throws SqlException
	{
		return value == null ? defaultValue : toByte(value);
	}

	public double getDouble(Object value, double defaultValue) throws SqlException
	{
		return value == null ? defaultValue : toDouble(value, 0);
	}

	public float getFloat(Object value, float defaultValue) throws SqlException
	{
		return value == null ? defaultValue : toFloat(value, 0);
	}

	public boolean getBoolean(Object value, boolean defaultValue) throws SqlException
	{
		return value == null ? defaultValue : toBoolean(value);
	}

	/** Binary values from their bytes, or text in Base64. */
	public byte[] getBinary(Object value, byte[] defaultValue) throws SqlException
	{
		if (value == null)
			return defaultValue;
		if (value instanceof String)
			return PathUtil.decodeBytes((String) value);
		return toBytes(value, StandardCharsets.UTF_8, defaultValue);
	}

	public DateTimeValue getTimestamp(Object value, DateTimeValue defaultValue) throws SqlException
	{
		return value == null ? defaultValue : withKind(toDateTime(value), DateTimeValue.TIMESTAMP);
	}

	public DateTimeValue getTime(Object value, DateTimeValue defaultValue) throws SqlException
	{
		return value == null ? defaultValue : withKind(toDateTime(value), DateTimeValue.TIME);
	}

	// ------------------------------------------------------------ helpers

	private static boolean isText(int sqlType)
	{
		switch (sqlType)
		{
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	private DateTimeValue toDateTime(Object value) throws SqlException
	{
		if (value instanceof DateTimeValue)
			return (DateTimeValue) value;
		if (value instanceof Date)
			return new DateTimeValue((Date) value);
		if (value instanceof LocalDateTime)
			return fromLocalDateTime((LocalDateTime) value);
		if (value instanceof Number)
			return DateTimeValue.fromMillis(((Number) value).longValue(), true);
		return parseDateTime(format(value));
	}

	/** A copy of the value of that kind (date, time or timestamp). */
	private static DateTimeValue withKind(DateTimeValue value, int kind)
	{
		if (value == null || value.getKind() == kind)
			return value;
		DateTimeValue copy = new DateTimeValue(value.getMillis(), value.getNanos(), value.getTimeZone());
		copy.setKind(kind);
		return copy;
	}

	private static BigDecimal scaled(BigDecimal n, int scale)
	{
		return scale < 0 || n.scale() <= scale ? n : n.setScale(scale, RoundingMode.HALF_UP);
	}

	private Boolean parseBoolean(String t)
	{
		if ("true".equalsIgnoreCase(t) || "1".equals(t) || "yes".equalsIgnoreCase(t) || "on".equalsIgnoreCase(t))
			return Boolean.TRUE;
		if ("false".equalsIgnoreCase(t) || "0".equals(t) || "no".equalsIgnoreCase(t) || "off".equalsIgnoreCase(t))
			return Boolean.FALSE;
		throw new IllegalArgumentException("not a boolean: " + t);
	}

	private static byte[] readAll(InputStream in)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			return out.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot read the stream: " + e.getMessage(), e);
		}
	}
}
