package ZenteVan;

import java.util.EnumMap;

/**
 * A set of provider settings (ConnectionSetting to value): the capabilities and options the
 * provider declares for the engine (ProviderRegistry.settings), or those of one SQL dialect mode.
 */
public class ProviderCapabilities
{
	private final EnumMap<ConnectionSetting, Object> values = new EnumMap<ConnectionSetting, Object>(ConnectionSetting.class);

	/** Sets a setting; null removes it. */
	public void set(ConnectionSetting setting, Object value)
	{
		synchronized (values)
		{
			if (value == null)
			{
				values.remove(setting);
			}
			else
			{
				values.put(setting, value);
			}
		}
	}

	/** The value of a setting, or null when it is not set. */
	public Object get(ConnectionSetting setting)
	{
		synchronized (values)
		{
			return values.get(setting);
		}
	}

	/** A setting as text (a String[] joined with ','), or the default when it is not set. */
	public String getString(ConnectionSetting setting, String defaultValue)
	{
		Object value = get(setting);
		if (value == null)
		{
			return defaultValue;
		}
		if (value instanceof String[])
		{
			return StringUtil.join(",", (String[]) value);
		}
		return value.toString();
	}

	/** A setting as a boolean (a Boolean, or text such as "true"), or the default. */
	public boolean getBoolean(ConnectionSetting setting, boolean defaultValue)
	{
		Object value = get(setting);
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof String)
		{
			return StringUtil.toBoolean((String) value, defaultValue);
		}
		return defaultValue;
	}
}
