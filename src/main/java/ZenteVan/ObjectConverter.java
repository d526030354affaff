/*
 * Converts loosely typed row values to the requested Java types through a TypeHandler, which is
 * created lazily from TypeHandler.factory when none is given. Most getters return the default for
 * null and parse String input with TypeHandler.parse under a SQL type code. Other objects go to
 * the matching TypeHandler conversion, and several getters return a value that already has the
 * target type directly. getObject chooses the conversion by type code.
 */
package ZenteVan;

import java.math.BigDecimal;
import java.nio.charset.Charset;

public class ObjectConverter implements RowContext
{
	private TypeHandler typeHandler;

	public ObjectConverter()
	{
		this(null);
	}

	public ObjectConverter(TypeHandler handler)
	{
		typeHandler = handler;
	}

	@Override
	public BigDecimal getBigDecimal(Object value, BigDecimal defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof String)
		{
			// The codes passed to parse follow java.sql.Types: 3 DECIMAL, 8 DOUBLE, 6 FLOAT, 4
			// INTEGER, -5 BIGINT, 5 SMALLINT, -6 TINYINT and 16 BOOLEAN. A null parse result
			// returns the default value.
			Object result = getTypeHandler().parse(value.toString(), 3, -1);
			return result == null ? defaultValue : (BigDecimal)result;
		}

		return getTypeHandler().toBigDecimal(value, -1);
	}

	@Override
	public double getDouble(Object value, double defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof String)
		{
			Object result = getTypeHandler().parse(value.toString(), 8, 0);
			return result == null ? defaultValue : (Double)result;
		}

		// Non-string values are always converted by the handler here, even a Double. By contrast,
		// getInt, getLong, getShort, getByte and getBoolean return an already matching boxed value
		// directly.
		return getTypeHandler().toDouble(value, 0);
	}

	public float getFloat(Object value, float defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof String)
		{
			Object result = getTypeHandler().parse(value.toString(), 6, 0);
			return result == null ? defaultValue : (Float)result;
		}

		return getTypeHandler().toFloat(value, 0);
	}

	@Override
	public int getInt(Object value, int defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof String)
		{
			Object result = getTypeHandler().parse(value.toString(), 4, 0);
			return result == null ? defaultValue : (Integer)result;
		}

		// An Integer is returned unboxed without the handler; any other object, such as a Long,
		// goes to toInt.
		if (value instanceof Integer)
			return (Integer)value;

		return getTypeHandler().toInt(value);
	}

	@Override
	public long getLong(Object value, long defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof String)
		{
			Object result = getTypeHandler().parse(value.toString(), -5, 0);
			return result == null ? defaultValue : (Long)result;
		}

		if (value instanceof Long)
			return (Long)value;

		return getTypeHandler().toLong(value);
	}

	public short getShort(Object value, short defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof String)
		{
			Object result = getTypeHandler().parse((String)value, 5, 0);
			return result == null ? defaultValue : (Short)result;
		}

		if (value instanceof Short)
			return (Short)value;

		return getTypeHandler().toShort(value);
	}

	public byte getByte(Object value, byte defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof String)
		{
			Object result = getTypeHandler().parse(value.toString(), -6, 0);
			return result == null ? defaultValue : (Byte)result;
		}

		if (value instanceof Byte)
			return (Byte)value;

		return getTypeHandler().toByte(value);
	}

	@Override
	public byte[] getBytes(Object value, Charset charset, byte[] defaultValue) throws Exception
	{
		// There is no null check here: null and the default are passed straight to the handler, as
		// in getDate.
		return getTypeHandler().toBytes(value, charset, defaultValue);
	}

	@Override
	public boolean getBoolean(Object value, boolean defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof String)
		{
			Object result = getTypeHandler().parse(value.toString(), 16, 0);
			return result == null ? defaultValue : (Boolean)result;
		}

		if (value instanceof Boolean)
			return (Boolean)value;

		return getTypeHandler().toBoolean(value);
	}

	@Override
	public DateTimeValue getDate(Object value, DateTimeValue defaultValue) throws Exception
	{
		Object result = getTypeHandler().getTimestamp(value, defaultValue);
		// A null result from the handler is replaced by the default.
		return result == null ? defaultValue : (DateTimeValue)result;
	}

	public DateTimeValue getDateCopy(Object value, DateTimeValue defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof DateTimeValue)
		{
			DateTimeValue source = (DateTimeValue)value;
			// A DateTimeValue is rebuilt from its millis, nanos and time zone, so the caller gets
			// a separate instance. Any other type is parsed from its toString text.
			return new DateTimeValue(source.getMillis(), source.getNanos(), source.getTimeZone());
		}

		return getTypeHandler().parseDateTime(value.toString());
	}

	@Override
	public String getString(Object value, String defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;

		if (value instanceof String)
			return (String)value;

		return getTypeHandler().asString(value);
	}

	@Override
	public Object getObject(Object value, int type, int scale, Object defaultValue) throws Exception
	{
		if (value == null)
			return defaultValue;
        
        // type is a SQL type code; unlisted codes go through the string form
        switch (type) {
            // Codes 5000 to 5003 pass the original object and scale to convert. The numeric and
            // boolean branches call the handler's own getters, not this class's, so the String
            // parsing paths above are not used for them.
            case 12:
                return getString(value,(String)null);
            case -5:
                return getTypeHandler().getLong(value,0L);
            case 93:
                return getTypeHandler().getTimestamp(value,(DateTimeValue)null);
            case 4:
                return getTypeHandler().getInt(value,0);
            case -4:
            case -3:
            case -2:
            case 2004:
                return getTypeHandler().getBinary(value,(byte[])null);
            case 8:
                return getTypeHandler().getDouble(value,0.0);
            case 16:
                return getTypeHandler().getBoolean(value,false);
            case -6:
                return getTypeHandler().getByte(value,(byte)0);
            case 5:
                return getTypeHandler().getShort(value,(short)0);
            case 6:
                return getTypeHandler().getFloat(value,(float)0.0);
            case 5000:
            case 5001:
            case 5002:
            case 5003:
                return getTypeHandler().convert(value,type,scale);
            case 92:
                return getTypeHandler().getTime(value,null);
            default:
                TypeHandler handler = getTypeHandler();
                return handler.convert(handler.asString(value),type,scale);
        }
	}


	private TypeHandler getTypeHandler()
	{
		// Created on first use and reused for every later call.
		if (typeHandler == null)
			typeHandler = TypeHandler.factory.create();
		return typeHandler;
	}
}
