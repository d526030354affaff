package ZenteVan;

/**
 * Engine of a SoapClient: keeps its settings (envelope URI, encoding style, SOAP action...)
 * and writes a message to the RemoteAddress setting (host:port): an XML text is put in a SOAP
 * envelope (Envelope/Body in the EnvelopeUri namespace, SOAP 1.1 by default).
 */
public class SoapEngine
{
	/** Set while the owner applies its defaults. */
	public boolean dirty = false;

	private final Object events;
	private final Object owner;
	private final ComponentSettings settings = new ComponentSettings();

	public SoapEngine(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setStrict(boolean value)
	{
		settings.set("Strict", value);
	}

	public void setRootName(String value)
	{
		settings.set("RootName", value);
	}

	public void setRootNamespace(String value)
	{
		settings.set("RootNamespace", value);
	}

	public void setPrefix(String value)
	{
		settings.set("Prefix", value);
	}

	public void setStartIndex(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for StartIndex: " + value + ".");
		settings.set("StartIndex", value);
	}

	public void setEndIndex(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for EndIndex: " + value + ".");
		settings.set("EndIndex", value);
	}

	public void setEnvelopeUri(String value)
	{
		settings.set("EnvelopeUri", value);
	}

	public void setLocalName(String value)
	{
		settings.set("LocalName", value);
	}

	public void setTagName(String value)
	{
		settings.set("TagName", value);
	}

	public void setEncodingName(String value)
	{
		settings.set("EncodingName", value);
	}

	public void setEncodingStyle(String value)
	{
		settings.set("EncodingStyle", value);
	}

	public void setVersionCode(int value)
	{
		settings.set("VersionCode", value);
	}

	public void setTimeout(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for Timeout: " + value + ".");
		settings.set("Timeout", value);
	}

	public void setBufferSize(int value)
	{
		if (value < 0)
			throw new DriverException(201, "Invalid value for BufferSize: " + value + ".");
		settings.set("BufferSize", value);
	}

	public void setSoapAction(String value)
	{
		settings.set("SoapAction", value);
	}

	public void setNamespaceUri(String value)
	{
		settings.set("NamespaceUri", value);
	}

	public void setProtocol(String value)
	{
		settings.set("Protocol", value);
	}

	public void writeSource(ByteSource source)
	{
		ByteSource message = source;
		if (source.isPlain() && source.getText().trim().startsWith("<"))
		{
			String uri = settings.get("EnvelopeUri").length() > 0 ? settings.get("EnvelopeUri")
				: "http://schemas.xmlsoap.org/soap/envelope/";
			String style = settings.get("EncodingStyle");
			String body = source.getText();
			if (body.trim().startsWith("<?xml") && body.indexOf("?>") > 0)
				body = body.substring(body.indexOf("?>") + 2);
			message = new ByteSource("<soap:Envelope xmlns:soap=\"" + uri + "\""
				+ (style.length() > 0 ? " soap:encodingStyle=\"" + style + "\"" : "") + "><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>");
		}
		settings.deliver(message, settings.getInt("Timeout", 60));
	}

	/** Reads ("Name") or sets ("Name=Value") a setting by name. */
	public String configure(String text)
	{
		return settings.config(text);
	}
}
