package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the transfer component behind CallbackForwarder: name, port, path, mode, timeout,
 * strictness, whether it is enabled, and the header fields added to it (text lines or typed
 * records). configure("Name") gets a setting, configure("Name=value") sets it.
 */
public class BoxApiSettings
{
	/** Set while the owner assigns the default values. */
	public boolean dirty = false;

	private final Object events;
	private final Object owner;

	private boolean strict = false;
	private String name = "";
	private int port = 0;
	private String path = "";
	private boolean enabled = false;
	private int mode = 0;
	private int timeout = 60;
	private final List<HeaderField> fields = new ArrayList<HeaderField>();

	public BoxApiSettings(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public void setName(String name)
	{
		this.name = name == null ? "" : name.trim();
	}

	public void setPort(int port)
	{
		if (port < 0 || port > 65535)
			throw new DriverException(201, "Invalid value for Port: " + port + ".");
		this.port = port;
	}

	public void setPath(String path)
	{
		this.path = path == null ? "" : path;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setTimeout(int timeout)
	{
		if (timeout < 0)
			throw new DriverException(201, "Invalid value for Timeout: " + timeout + ".");
		this.timeout = timeout;
	}

	public void addField(HeaderField field)
	{
		fields.add(field);
	}

	/** Gets ("Name", "Field[i]") or sets ("Name=value") a setting; case does not matter. */
	public String configure(String setting)
	{
		Attribute a = new Attribute(setting);
		if (!a.isBare())
		{
			if (a.nameIs("Strict"))
				setStrict(a.getBoolean());
			else if (a.nameIs("Name"))
				setName(a.getValue());
			else if (a.nameIs("Port"))
				setPort(a.getInt());
			else if (a.nameIs("Path"))
				setPath(a.getValue());
			else if (a.nameIs("Enabled"))
				setEnabled(a.getBoolean());
			else if (a.nameIs("Mode"))
				setMode(a.getInt());
			else if (a.nameIs("Timeout"))
				setTimeout(a.getInt());
			else
				throw new DriverException(204, "Unknown setting: " + a.getName() + ".");
			return "";
		}
		if (a.nameIs("Strict"))
			return strict ? "True" : "False";
		if (a.nameIs("Name"))
			return name;
		if (a.nameIs("Port"))
			return String.valueOf(port);
		if (a.nameIs("Path"))
			return path;
		if (a.nameIs("Enabled"))
			return enabled ? "True" : "False";
		if (a.nameIs("Mode"))
			return String.valueOf(mode);
		if (a.nameIs("Timeout"))
			return String.valueOf(timeout);
		if (a.nameIs("FieldCount"))
			return String.valueOf(fields.size());
		if (a.nameIs("Field"))
		{
			int i = a.getIndex();
			if (i < 0 || i >= fields.size())
				throw new DriverException(201, "Invalid field index: " + a.getIndexText() + ".");
			HeaderField f = fields.get(i);
			return f.data != null ? new String(f.data, java.nio.charset.StandardCharsets.UTF_8) : String.join(" ", f.values);
		}
		throw new DriverException(204, "Unknown setting: " + a.getName() + ".");
	}
}
