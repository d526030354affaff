package ZenteVan;

import java.util.LinkedHashMap;

/**
 * The named settings of a component engine, given through its setters or a config string:
 * config("Name=Value") sets one and returns "", config("Name") returns its value (the case of
 * the name does not matter). deliver sends a message line to the RemoteAddress setting
 * (host:port; else ServerName and RemotePort) over TCP with a ClientEngine.
 */
class ComponentSettings
{
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, byte[]> blobs = new LinkedHashMap<String, byte[]>();

	public void set(String name, Object value)
	{
		values.put(name.toLowerCase(), value == null ? "" : String.valueOf(value));
	}

	/** A binary setting; config reads it as hex. */
	public void setBytes(String name, byte[] value)
	{
		byte[] v = value == null ? new byte[0] : value.clone();
		blobs.put(name.toLowerCase(), v);
		StringBuilder hex = new StringBuilder();
		for (byte b : v)
			hex.append(String.format("%02X", b & 0xff));
		values.put(name.toLowerCase(), hex.toString());
	}

	public byte[] getBytes(String name)
	{
		byte[] v = blobs.get(name.toLowerCase());
		return v == null ? new byte[0] : v.clone();
	}

	/** The value of the setting, or "" when it was never set. */
	public String get(String name)
	{
		String v = values.get(name.toLowerCase());
		return v == null ? "" : v;
	}

	public int getInt(String name, int def)
	{
		String v = get(name);
		return v.length() == 0 ? def : Integer.parseInt(v);
	}

	public boolean getBoolean(String name)
	{
		return Boolean.parseBoolean(get(name));
	}

	public boolean has(String name)
	{
		return values.containsKey(name.toLowerCase());
	}

	public String config(String text)
	{
		Attribute attr = new Attribute(text);
		if (attr.getName().length() == 0)
			return "";
		if (attr.isBare())
		{
			if (!has(attr.getName()))
				throw new DriverException(204, "Unknown setting: " + attr.getName() + ".");
			return get(attr.getName());
		}
		set(attr.getName(), attr.getValue());
		return "";
	}

	public void deliver(ByteSource message, int timeout)
	{
		String address = get("RemoteAddress");
		if (address.length() == 0 && get("ServerName").length() > 0)
			address = get("ServerName") + ":" + get("RemotePort");
		ClientEngine client = new ClientEngine(null, this);
		client.setRemoteAddress(address);
		client.setTimeout(timeout);
		client.setConnected(true);
		try
		{
			client.send(message);
		}
		finally
		{
			client.dispose();
		}
	}

	/** The message of a field: its text, its bytes as text, or its record (a code and three parts). */
	public static ByteSource toSource(HeaderField field)
	{
		if (field.data != null)
			return new ByteSource(new String(field.data, java.nio.charset.StandardCharsets.ISO_8859_1));
		if (field.values.length == 1)
			return new ByteSource(field.values[0]);
		return new ByteSource(field.type, field.values[0], field.values[1], field.values[2]);
	}
}
