package ZenteVan;

public class EventClient implements ClientEvents
{
	private ClientEngine engine = null;
	private ClientEvents listener = null;

	public EventClient()
	{
		this(null);
	}

	public EventClient(ClientEvents _owner)
	{
		this(_owner, null);
	}

	/**
	 * _owner receives the forwarded events. When _owner2 is null, this client is passed to the
	 * engine in its place.
	 */
	public EventClient(ClientEvents _owner, Object _owner2)
	{
		listener = _owner;

		try
		{
			engine = new ClientEngine(this, (_owner2 == null) ? (Object) this : _owner2);

			// Defaults are disabled, empty addresses, port 0, no keep-alive, flags 0 and timeout
			// 60. A DriverException here is ignored, so later defaults are skipped.
			engine.initializing = true;

			engine.setEnabled(false);
			engine.setLocalAddress("");

			engine.setLocalPort(0);
			engine.setRemoteAddress("");

			engine.setKeepAlive(false);

			engine.setFlags(0);
			engine.setTimeout(60);

		}
		catch (DriverException e)
		{

		}

		engine.initializing = false;
	}

	public void setLabel(String args)
	{
		try
		{
			// Sends args to the engine as a ByteSource. Engine errors surface as RuntimeWrapper.
			engine.send(new ByteSource(args));
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public void addEntry(int fields, String criteria, String datatypes, String values)
	{
		try
		{
			// Sends all four values together as a single ByteSource.
			engine.send(new ByteSource(fields, criteria, datatypes, values));
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public String getOption(String category)
	{
		try
		{
			return engine.getSetting(category);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	@Override
	public void onStatus(int page)
	{
		// Events are forwarded only when a listener was supplied; with none they are dropped.
		if (listener != null)
			listener.onStatus(page);
	}
	@Override
	public void onMessage(int page, String caption)
   {
      if (listener != null)
         listener.onMessage(page, caption);
   }
	@Override
	public void onRequest(int page, int width, boolean[] advanced)
	{
		if (listener != null)
			listener.onRequest(page, width, advanced);
	}
	@Override
	public void onHeader(String resource, 
               				   String settings)
	{
		if (listener != null)
			listener.onHeader(resource, settings);
	}

   @Override
   public void onError(int page, String app,
                             String version)
   {
		if (listener != null)
			listener.onError(page, app, version);
	}


   @Override
   public void onTransfer(int field, long i,
                         long encoding, int parameters)
   {
      if (listener != null)
			listener.onTransfer(field, i, encoding, parameters);
   }
   
         @Override
         public void onData(byte[] accuracy, String mode, 
                   String min, String max, boolean[] idx1) {
            if (listener != null)
			listener.onData(accuracy, mode, min, max, idx1);            
         }
       @Override
       public void onLog(String command) {
            if (listener != null)
			listener.onLog(command);            
         }       
   
                @Override
                public void onDisconnected(int i)
   {
      if (listener != null)
                     listener.onDisconnected(i);
   }    

          @Override
          public void onPacket(int code, long next,  int mask, byte[] prefix) {
            if (listener != null)
                     listener.onPacket(code, next, mask, prefix);
          }       
}
