package ZenteVan;

/**
 * Engine of a GisbSender: keeps its settings (version, payload, receipt type, user agent...)
 * and sends a GISB message line (a text, or a record of a type with from, to and text) to the
 * RemoteAddress setting (host:port).
 */
public class GisbComponent
{
	/** Set while the owner applies its defaults. */
	public boolean dirty = false;

	private final Object events;
	private final Object owner;
	private final ComponentSettings settings = new ComponentSettings();

	public GisbComponent(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setStrict(boolean value)
	{
		settings.set("Strict", value);
	}

	public void setSyncObject(String value)
	{
		settings.set("SyncObject", value);
	}

	public void setAuthor(String value)
	{
		settings.set("Author", value);
	}

	public void setLogEnabled(boolean value)
	{
		settings.set("LogEnabled", value);
	}

	public void setVersion(String value)
	{
		settings.set("Version", value);
	}

	public void setTitle(String value)
	{
		settings.set("Title", value);
	}

	public void setPayload(byte[] value)
	{
		settings.setBytes("Payload", value);
	}

	public void setProtocolSettings(String value)
	{
		settings.set("ProtocolSettings", value);
	}

	public void setIdentifier(String value)
	{
		settings.set("Identifier", value);
	}

	public void setReceiptType(String value)
	{
		settings.set("ReceiptType", value);
	}

	public void setBody(byte[] value)
	{
		settings.setBytes("Body", value);
	}

	public void setStoreMessages(boolean value)
	{
		settings.set("StoreMessages", value);
	}

	public void setRetryCount(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for RetryCount: " + value + ".");
		settings.set("RetryCount", value);
	}

	public void setOutputFile(String value)
	{
		settings.set("OutputFile", value);
	}

	public void setTimeout(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for Timeout: " + value + ".");
		settings.set("Timeout", value);
	}

	public void setOutboxPath(String value)
	{
		settings.set("OutboxPath", value);
	}

	public void setUserAgent(String value)
	{
		settings.set("UserAgent", value);
	}

	public void send(HeaderField field)
	{
		settings.deliver(ComponentSettings.toSource(field), settings.getInt("Timeout", 60));
	}

	/** Reads ("Name") or sets ("Name=Value") a setting by name. */
	public String configure(String text)
	{
		return settings.config(text);
	}
}
