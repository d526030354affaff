package ZenteVan;

/** Binary parser adapter that forwards parser events to a listener. */
public class ByteParserAdapter implements ByteHandler
{
	/** Parser. */
	private ByteParser parser = null;

	/** Event listener. */
	private BlobSink listener = null;

	/** Initializes an instance. */
	public ByteParserAdapter()
	{
		this(null);
	}

	/** Initializes an instance. */
	public ByteParserAdapter(BlobSink listener)
	{
		this(listener, null);
	}

	/** Initializes an instance. */
	public ByteParserAdapter(BlobSink listener, Object reserved)
	{
		this.listener = listener;

		try
		{
			// The adapter itself receives the parser's events. When reserved is null, the adapter
			// is passed as the second argument too.
			this.parser = new ByteParser(this, (null == reserved) ? this : reserved);

			// dirty stays set while the parser is configured. A DriverException from any setter is
			// ignored and skips the remaining setters.
			parser.dirty = true;

			parser.setEnabled(false);

			parser.setMode(0);
			parser.setTemplate(""); //$NON-NLS-1$
			parser.setPrefix(""); //$NON-NLS-1$
			parser.setSeparator(""); //$NON-NLS-1$
			parser.setSuffix(""); //$NON-NLS-1$
			parser.setEncoding(""); //$NON-NLS-1$

		}
		catch(DriverException e)
		{
			/* ignore param assign exceptions */
		}

		parser.dirty = false;
	}

	/** Converts a string. */
	public String translate(String input)
	{
		try
		{
			return parser.convert(input);
		}
		catch(DriverException ex)
		{
			throw new RuntimeWrapper(ex);
		}
	}

	/** Exposes parser event. */
	@Override
	public void onSegment(byte[] outData, String ifDecodedStatement, String nodeValue, String namespace, boolean[] nameCategory)
	{
		// Events are dropped when no listener was given.
		if(null != listener)
		{
			listener.writeBlob(outData, ifDecodedStatement, nodeValue, namespace, nameCategory);
		}
	}

	/** Exposes parser event. */
	@Override
	public void onText(String text)
	{
		if(null != listener)
		{
			listener.writeText(text);
		}
	}
}
