package ZenteVan;

/** Parser adapter that forwards parser events to a listener. */
public class TokenParserAdapter implements TokenHandler
{
	/** Parser. */
	private TokenParser parser = null;

	/** Event listener. */
	private TokenHandler listener = null;

	/** Initializes an instance. */
	public TokenParserAdapter()
	{
		this(null);
	}

	/** Initializes an instance. */
	public TokenParserAdapter(TokenHandler listener)
	{
		this(listener, null);
	}

	/** Initializes an instance. */
	public TokenParserAdapter(TokenHandler listener, Object reserved)
	{
		this.listener = listener;

		try
		{
			// The adapter itself receives the parser's events. When reserved is null, the adapter
			// is passed as the second argument too.
			this.parser = new TokenParser(this, (null == reserved) ? this : reserved);

			// dirty stays set during configuration. A DriverException from any setter is ignored
			// and skips the remaining setters.
			parser.dirty = true;

			parser.setEnabled(false);
			parser.setMode(0);
			parser.setTemplate(""); //$NON-NLS-1$

		}
		catch(DriverException e)
		{
			/* ignore param assign exceptions */
		}

		parser.dirty = false;
	}

	/** Converts a buffer. */
	public String translate(String input)
	{
		try
		{
			return parser.convert(input);
		}
		catch(DriverException ex)
		{
			// The checked DriverException is rethrown wrapped, so translate declares no
			// exceptions.
			throw new RuntimeWrapper(ex);
		}
	}

	/** Exposes parser event. */
	@Override
	public void onEvent(int eventType, String eventInfo)
	{
		// Every event is dropped when no listener was given.
		if(null != listener)
		{
			listener.onEvent(eventType, eventInfo);
		}
	}

	/** Exposes parser event. */
	@Override
	public void onData(byte[] eventInfo)
	{
		if(null != listener)
		{
			listener.onData(eventInfo);
		}
	}

	/** Exposes parser event. */
	@Override
	public void onRecord(int nodeType, String name, int nameCategory, String nodeValue, String namespace, String visibleName, int enabled)
	{
		if(null != listener)
		{
			listener.onRecord(nodeType, name, nameCategory, nodeValue, namespace, visibleName, enabled);
		}
	}
}
