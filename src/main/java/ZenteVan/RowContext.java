package ZenteVan;

import java.math.BigDecimal;
import java.nio.charset.Charset;

/**
 * Reads the values of rows as the Java values of JDBC types, with a default for a null value
 * (ObjectConverter).
 */
public interface RowContext
{
	BigDecimal getBigDecimal(Object value, BigDecimal defaultValue) throws Exception;

	double getDouble(Object value, double defaultValue) throws Exception;

	int getInt(Object value, int defaultValue) throws Exception;

	long getLong(Object value, long defaultValue) throws Exception;

	byte[] getBytes(Object value, Charset charset, byte[] defaultValue) throws Exception;

	boolean getBoolean(Object value, boolean defaultValue) throws Exception;

	DateTimeValue getDate(Object value, DateTimeValue defaultValue) throws Exception;

	String getString(Object value, String defaultValue) throws Exception;

	/** The value as the Java value of the JDBC type (with that scale for a number). */
	Object getObject(Object value, int type, int scale, Object defaultValue) throws Exception;

	/** The same as getObject. */
	default Object convert(Object value, int type, int scale, Object defaultValue) throws Exception
	{
		return getObject(value, type, scale, defaultValue);
	}

	/** The same as getObject. */
	default Object formatValue(Object value, int type, int scale, Object defaultValue) throws Exception
	{
		return getObject(value, type, scale, defaultValue);
	}

	/** The same as getBoolean. */
	default boolean isTrue(Object value, boolean defaultValue) throws Exception
	{
		return getBoolean(value, defaultValue);
	}

	/** The same as getDate. */
	default DateTimeValue parseTimestamp(Object value, DateTimeValue defaultValue) throws Exception
	{
		return getDate(value, defaultValue);
	}
}
