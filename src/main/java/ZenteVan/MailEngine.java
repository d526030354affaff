package ZenteVan;

/**
 * Engine of an EngineAdapter (an IMAP mailbox client): keeps its settings (mailbox,
 * user, server, timeout...) and sends command lines to the mail server: the RemoteAddress setting
 * (host:port), or ServerName on port 143 unless RemotePort is given.
 */
public class MailEngine
{
	/** Set while the owner applies its defaults. */
	public boolean initializing = false;

	private final Object events;
	private final Object owner;
	private final ComponentSettings settings = new ComponentSettings();

	public MailEngine(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setActive(boolean value)
	{
		settings.set("Active", value);
	}

	public void setAuthMode(int value)
	{
		settings.set("AuthMode", value);
	}

	public void setAutoDecode(boolean value)
	{
		settings.set("AutoDecode", value);
	}

	public void setLocalHost(String value)
	{
		settings.set("LocalHost", value);
	}

	public void setMailbox(String value)
	{
		settings.set("Mailbox", value);
	}

	public void setUser(String value)
	{
		settings.set("User", value);
	}

	public void setPassword(String value)
	{
		settings.set("Password", value);
	}

	public void setReadOnly(boolean value)
	{
		settings.set("ReadOnly", value);
	}

	public void setMessageSet(String value)
	{
		settings.set("MessageSet", value);
	}

	public void setHashAlgorithm(String value)
	{
		settings.set("HashAlgorithm", value);
	}

	public void setServerName(String value)
	{
		settings.set("ServerName", value);
	}

	public void setLocalPort(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for LocalPort: " + value + ".");
		settings.set("LocalPort", value);
	}

	public void setRetryCount(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for RetryCount: " + value + ".");
		settings.set("RetryCount", value);
	}

	public void setTimeout(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for Timeout: " + value + ".");
		settings.set("Timeout", value);
	}

	public void setProxyHost(String value)
	{
		settings.set("ProxyHost", value);
	}

	/** Sends a command line (the plain text, or the coded form "<code>a b: c") to the server. */
	public void send(ByteSource command)
	{
		if (!settings.has("RemotePort"))
			settings.set("RemotePort", 143);
		settings.deliver(command, settings.getInt("Timeout", 60));
	}

	/** Reads ("Name") or sets ("Name=Value") a setting by name. */
	public String config(String text)
	{
		return settings.config(text);
	}
}
