/*
 * Wraps a ResponseHandler. onEvent and onBytes are relayed to an optional listener, and
 * encodeString goes through a ResponseEncoder created in the constructor, with any As3Exception
 * rethrown in a RuntimeWrapper.
 */
package ZenteVan;

public class ProxyResponseHandler implements ResponseHandler
{
	private ResponseEncoder encoder;
	private ResponseHandler listener;

	public ProxyResponseHandler()
	{
		this(null);
	}

	public ProxyResponseHandler(ResponseHandler listener)
	{
		this(listener, null);
	}

	public ProxyResponseHandler(ResponseHandler listener, Object client)
	{
		encoder = null;
		this.listener = null;
		this.listener = listener;
		try
		{
			// The encoder is given this handler and the client, or this handler if there is none.
			// While initializing is true it is disabled and filled with empty defaults and status
			// "ok"; setup exceptions are ignored.
			encoder = new ResponseEncoder(this, client != null ? client : this);
			encoder.initializing = true;
			encoder.setEnabled(false);
			encoder.setCode("");
			encoder.setPayload(new byte[0]);
			encoder.setMessage("");
			encoder.setReason("");
			encoder.setStatus("ok");
			encoder.setData(new byte[0]);
			encoder.setDetail("");
			encoder.setExtra("");
		}
		catch(As3Exception e)
		{
		}
		encoder.initializing = false;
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
	public void onEvent(int key, String handler)
	{
		if(listener != null)
			listener.onEvent(key, handler);
	}

	@Override
	public void onBytes(String path, byte[] data)
	{
		if(listener != null)
			listener.onBytes(path, data);
	}
}
