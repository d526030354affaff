/*
 * Bridges a MailEngine to a MailEvents listener. The constructor builds the engine with this
 * adapter as its event sink and applies default settings. The public send and config methods
 * forward to the engine and turn DriverException into RuntimeWrapper. Each event callback is
 * passed to the listener only when one was supplied, so events are dropped when none was.
 */
package ZenteVan;

public class EngineAdapter implements MailEvents
{
	private MailEngine engine = null;

	private MailEvents listener = null;

	public EngineAdapter()
	{
		this(null);
	}

	public EngineAdapter(MailEvents listener)
	{
		this(listener, null);
	}

	public EngineAdapter(MailEvents listener, Object eventSource)
	{
		this.listener = listener;
		try
		{
			// When no event source is given, the adapter itself is reported as the source.
			engine = new MailEngine(this, eventSource == null ? this : eventSource);
			// The initializing flag stays set while defaults are applied, and is cleared
			// afterwards whether or not a setter threw.
			engine.initializing = true;
			engine.setActive(false);
			engine.setAuthMode(0);
			engine.setAutoDecode(false);
			engine.setLocalHost("");
			engine.setMailbox("Inbox");
			engine.setUser("");
			engine.setPassword("");
			engine.setReadOnly(false);
			engine.setMessageSet("");
			engine.setHashAlgorithm("SHA256");
			engine.setServerName("");
			engine.setLocalPort(0);
			engine.setRetryCount(3);
			engine.setTimeout(60);
			engine.setProxyHost("");
		}
		catch (DriverException de)
		{
		}
		engine.initializing = false;
	}

	public void sendText(String text)
	{
		try
		{
			engine.send(new ByteSource(text));
			return;
		}
		catch (DriverException e)
		{
			// Wraps the checked driver exception so callers do not have to declare it.
			throw new RuntimeWrapper(e);
		}
	}

	public void sendTextParts(int ruleSubtype, String filterPrefix,
		String iconName, String description)
	{
		try
		{
			// The same ByteSource type is built from four separate parts instead of a single text.
			engine.send(new ByteSource(ruleSubtype, filterPrefix, iconName, description));
			return;
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public String transformString(String xml)
	{
		try
		{
			// Returns whatever the engine's config call gives for the supplied string.
			return engine.config(xml);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	@Override
	public void onConnectionStatus(String text, int type, String progress)
	{
		if (listener != null)
		{
			listener.onConnectionStatus(text, type, progress);
		}
	}

	@Override
	public void onEnd(int type)
	{
		if (listener != null)
		{
			listener.onEnd(type);
		}
	}

	@Override
	public void onHeader(String options, String action)
	{
		if (listener != null)
		{
			listener.onHeader(options, action);
		}
	}

	@Override
	public void onPrompt(String header, boolean[] flags)
	{
		// The flags array is passed by reference, so values the listener writes into it are seen
		// by the engine after the call.
		if (listener != null)
		{
			listener.onPrompt(header, flags);
		}
	}

	@Override
	public void onListEntry(String newName, String braceLevel,
		String positivity)
	{
		if (listener != null)
		{
			listener.onListEntry(newName, braceLevel, positivity);
		}
	}

	@Override
	public void onAccessEntry(String value, String functionName,
		String loopCounter)
	{
		if (listener != null)
		{
			listener.onAccessEntry(value, functionName, loopCounter);
		}
	}

	@Override
	public void onMessageInfo(String name, String mediaType,
		String context_param_name, String bindings, String message,
		long type)
	{
		if (listener != null)
		{
			listener.onMessageInfo(name, mediaType, context_param_name,
				bindings, message, type);
		}
	}

	@Override
	public void onMessagePart(String source, long openChar,
		String lastChar, String nextChar, String prevChar,
		String wordPosition, String stackPosition, String line,
		String position)
	{
		if (listener != null)
		{
			listener.onMessagePart(source, openChar, lastChar, nextChar,
				prevChar, wordPosition, stackPosition,
				line, position);
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage)
	{
		if (listener != null)
		{
			listener.onError(errorCode, errorMessage);
		}
	}

	@Override
	public void onServerCertificate(byte[] out_data, String embedding_model,
		String entry, String actual_param, boolean[] wst)
	{
		// As with onPrompt, the listener can change the shared boolean array, and the engine reads
		// it back.
		if (listener != null)
		{
			listener.onServerCertificate(out_data, embedding_model, entry,
				actual_param, wst);
		}
	}

	@Override
	public void onStatusText(String string)
	{
		if (listener != null)
		{
			listener.onStatusText(string);
		}
	}

	@Override
	public void onStart(int len)
	{
		if (listener != null)
		{
			listener.onStart(len);
		}
	}

	@Override
	public void onTransfer(int result, long options_ptr,
		int socketReadTimeout, String line)
	{
		if (listener != null)
		{
			listener.onTransfer(result, options_ptr, socketReadTimeout, line);
		}
	}
}
