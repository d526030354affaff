package ZenteVan;

/**
 * Codec backed by a buffered codec engine
 */
public class BufferedCodec implements Codec
{
	/** The codec engine */
	private CodecEngine engine = null;
	
	/** The sink */
	private ByteSink sink = null;
	
	/** Constructor */
	public BufferedCodec()
	{
		this(null);
	}

	/** Constructor */
	public BufferedCodec(ByteSink sink)
	{
		this(sink, null);
	}

	/** Constructor */
	public BufferedCodec(ByteSink sink, Object owner)
	{
		// Save
		this.sink = sink;
		
		// Create the engine
		try
		{
			// The owner defaults to this codec when none is given.
			engine = new CodecEngine(this, (owner == null) ? this : owner);
			// initializing is set only around the default settings below. It is cleared
			// afterwards, also when a setter throws.
			engine.initializing = true;
			engine.setStrict(false);
			engine.setMode(0);
			engine.setLevel(100);
			engine.setPosition(0);
			engine.setLimit(16);
			engine.setData(new byte[0]);
		}
		catch (DriverException e)
		{
			// Ignored during initialization
		}
		engine.initializing = false;
	}

	/** Sets the mode to use */
	public void setMode(int mode)
	{
		try
		{
			// The checked DriverException is rethrown unchecked as RuntimeWrapper, as in the other
			// wrappers.
			engine.setMode(mode);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}
	
	/** Returns the bytes of the engine */ 
	public byte[] getBytes()
	{
		return engine.getBytes();
	}
	
	/** Sets the limit */
	public void setLimit(int limit) 
	{
		try
		{
			engine.setLimit(limit);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	/**
	 * Read a string from the buffer.
	 * 
	 * @param charset the used charset
	 */
	public String readString(String charset)
	{
		try
		{
			return engine.readString(charset);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}
	
	/** Reset the engine */
	public void reset()
	{
		try
		{
			engine.reset();
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}
}
