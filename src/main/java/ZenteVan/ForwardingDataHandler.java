/*
 * Adapts a DataHandler. Callbacks are relayed to an optional listener, while writeComment,
 * writeEntry and encodeString go through a FieldEncoder built in the constructor from this handler
 * and a client object. As3Exceptions from those encoder calls are rethrown wrapped in
 * RuntimeWrapper.
 */
package ZenteVan;

public class ForwardingDataHandler implements DataHandler
{
	private FieldEncoder encoder;
	private DataHandler listener;

	public ForwardingDataHandler()
	{
		this(null);
	}

	public ForwardingDataHandler(DataHandler listener)
	{
		this(listener, null);
	}

	public ForwardingDataHandler(DataHandler listener, Object client)
	{
		encoder = null;
		this.listener = null;
		this.listener = listener;
		try
		{
			// The encoder receives this handler as its owner, plus the client or this handler when
			// no client is given. initializing stays true while the empty default properties are
			// set, and an As3Exception during setup is ignored.
			encoder = new FieldEncoder(this, client != null ? client : this);
			encoder.initializing = true;
			encoder.setEnabled(false);
			encoder.setTitle("");
			encoder.setText("");
			encoder.setLabel("");
			encoder.setFormat("");
			encoder.setStrict(false);
		}
		catch(As3Exception e)
		{
		}
		encoder.initializing = false;
	}

	public void writeComment(String comment)
	{
		try
		{
			// Each call adds one HeaderField to the encoder.
			encoder.add(new HeaderField(comment));
		}
		catch(As3Exception wire)
		{
			throw new RuntimeWrapper(wire);
		}
	}

	public void writeEntry(int dim, String metric, String measure, String alignment)
	{
		try
		{
			encoder.add(new HeaderField(dim, metric, measure, alignment));
		}
		catch(As3Exception wire)
		{
			throw new RuntimeWrapper(wire);
		}
	}

	public String encodeString(String ss)
	{
		String es;

		try
		{
			es = encoder.encodeString(ss);
		}
		catch(As3Exception e)
		{
			throw new RuntimeWrapper(e);
		}
		return es;
	}

	@Override
	public void onField(String expr, String meta, boolean[] args)
	{
		// With no listener, every callback is silently dropped.
		if(listener != null)
			listener.onField(expr, meta, args);
	}

	@Override
	public void onCount(int len, String s)
	{
		if(listener != null)
			listener.onCount(len, s);
	}

	@Override
	public void onBytes(String path, byte[] data)
	{
		if(listener != null)
			listener.onBytes(path, data);
	}

	@Override
	public void onNamedValue(String name, String path, String contentType, String binding)
	{
		if(listener != null)
			listener.onNamedValue(name, path, contentType, binding);
	}

	@Override
	public void onBlob(String data, String name, String frame, byte[] options)
	{
		if(listener != null)
			listener.onBlob(data, name, frame, options);
	}

	@Override
	public void onRecord(byte[] data, String suites, String origin, String clientIP, boolean[] records)
	{
		if(listener != null)
			listener.onRecord(data, suites, origin, clientIP, records);
	}

	@Override
	public void onText(String text)
	{
		if(listener != null)
			listener.onText(text);
	}
}
