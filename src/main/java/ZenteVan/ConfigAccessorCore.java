package ZenteVan;

/**
 * Engine of a ConfigAccessor: holds its settings (key, data, mode, timeout...) and
 * reports each of them by name through getProperty.
 */
public class ConfigAccessorCore
{
	/** Set while the owner assigns the default values */
	public boolean initializing = false;

	private Marker events;
	private Object owner;

	private boolean active = false;
	private int offset = 0;
	private int timeout = 10000;
	private int bufferSize = 1024;
	private byte[] key = new byte[0];
	private byte[] data = new byte[0];
	private boolean overwrite = false;
	private int mode = 1;

	public ConfigAccessorCore(Marker events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setOffset(int offset)
	{
		if (offset < 0)
			throw new DriverException(201, "Invalid value for Offset: " + offset + ".");
		this.offset = offset;
	}

	public void setTimeout(int timeout)
	{
		if (timeout < 0)
			throw new DriverException(201, "Invalid value for Timeout: " + timeout + ".");
		this.timeout = timeout;
	}

	public void setBufferSize(int bufferSize)
	{
		if (bufferSize <= 0)
			throw new DriverException(201, "Invalid value for BufferSize: " + bufferSize + ".");
		this.bufferSize = bufferSize;
	}

	public void setKey(byte[] key)
	{
		this.key = (key == null) ? new byte[0] : key;
	}

	public void setData(byte[] data)
	{
		this.data = (data == null) ? new byte[0] : data;
	}

	public void setOverwrite(boolean overwrite)
	{
		this.overwrite = overwrite;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * Returns the value of a setting by its name (case does not matter); Key and Data as hex.
	 */
	public String getProperty(String name)
	{
		String n = (name == null) ? "" : name.trim();
		if (n.equalsIgnoreCase("Active"))
			return active ? "True" : "False";
		if (n.equalsIgnoreCase("Offset"))
			return String.valueOf(offset);
		if (n.equalsIgnoreCase("Timeout"))
			return String.valueOf(timeout);
		if (n.equalsIgnoreCase("BufferSize"))
			return String.valueOf(bufferSize);
		if (n.equalsIgnoreCase("Key"))
			return hex(key);
		if (n.equalsIgnoreCase("Data"))
			return hex(data);
		if (n.equalsIgnoreCase("Overwrite"))
			return overwrite ? "True" : "False";
		if (n.equalsIgnoreCase("Mode"))
			return String.valueOf(mode);
		throw new DriverException(204, "Unknown property: " + n + ".");
	}

	private static String hex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		return sb.toString().toUpperCase();
	}
}
