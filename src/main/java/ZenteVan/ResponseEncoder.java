package ZenteVan;

/**
 * Engine of a ProxyResponseHandler: keeps the fields of a response (status, code, message,
 * reason, detail, extra, payload and data) and encodes a value with them as a JSON response object;
 * fields left empty are not written, payload and data are written in base64.
 */
public class ResponseEncoder
{
	/** Set while the owner applies its defaults. */
	public boolean initializing = false;

	private final Object events;
	private final Object owner;
	private final ComponentSettings settings = new ComponentSettings();

	public ResponseEncoder(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setEnabled(boolean value)
	{
		settings.set("Enabled", value);
	}

	public void setCode(String value)
	{
		settings.set("Code", value);
	}

	public void setPayload(byte[] value)
	{
		settings.setBytes("Payload", value);
	}

	public void setMessage(String value)
	{
		settings.set("Message", value);
	}

	public void setReason(String value)
	{
		settings.set("Reason", value);
	}

	public void setStatus(String value)
	{
		settings.set("Status", value);
	}

	public void setData(byte[] value)
	{
		settings.setBytes("Data", value);
	}

	public void setDetail(String value)
	{
		settings.set("Detail", value);
	}

	public void setExtra(String value)
	{
		settings.set("Extra", value);
	}

	public String encodeString(String value)
	{
		JsonWriter2 json = new JsonWriter2().beginObject();
		String[] fields = { "Status", "Code", "Message", "Reason", "Detail", "Extra" };
		for (int i = 0; i < fields.length; i++)
		{
			String v = settings.get(fields[i]);
			if (v.length() > 0)
				json.name(fields[i].toLowerCase()).stringValue(v);
		}
		String[] blobs = { "Payload", "Data" };
		for (int i = 0; i < blobs.length; i++)
		{
			byte[] v = settings.getBytes(blobs[i]);
			if (v.length > 0)
				json.name(blobs[i].toLowerCase()).stringValue(java.util.Base64.getEncoder().encodeToString(v));
		}
		json.name("value").stringValue(value);
		json.endScope();
		return json.toString();
	}
}
