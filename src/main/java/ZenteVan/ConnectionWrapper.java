package ZenteVan;

public class ConnectionWrapper implements ProgressCallback
{
	private ArchiveExtractor engine = null;
	private ProgressCallback listener = null;

	public ConnectionWrapper()
	{
		this(null);
	}

	public ConnectionWrapper(ProgressCallback _owner)
	{
		this(_owner, null);
	}

	public ConnectionWrapper(ProgressCallback _owner, Object _owner2)
	{
		listener = _owner;

		try
		{
			engine = new ArchiveExtractor(this, (_owner2 == null) ? (Object) this : _owner2);

			engine.initializing = true;

			engine.setWriteToProgressEvent(false);
			engine.setArchiveFile("");

			engine.setLevel(4);
			engine.setMode(0);
			engine.setTargetPath("");

			engine.setUncompressedName("");
			engine.setCompressedName("");

		}
		catch (DriverException e)
		{

		}

		engine.initializing = false;
	}

	public void setName(String value)
	{
		try
		{
			engine.setArchiveFile(value);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public void setTitle(String value)
	{
		try
		{
			engine.setTargetPath(value);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public String getName()
	{
		return engine.getArchiveFile();
	}

	public String getValue(String key)
	{
		try
		{
			return engine.getSetting(key);
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public void start()
	{
		try
		{
			engine.extract();
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public void stop()
	{
		try
		{
			engine.prepare();
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	public void release()
	{
		try
		{
			if (engine != null)
				engine.dispose();
		}
		catch (DriverException e)
		{
			throw new RuntimeWrapper(e);
		}
	}

	@Override
	public void onItemStart(int packageId, boolean[] schema)
	{
		if (listener != null)
			listener.onItemStart(packageId, schema);
	}
	@Override
	public void onItemEnd(int packageId)
   {
      if (listener != null)
         listener.onItemEnd(packageId);
   }
	@Override
	public void onError(String documentTypeId, int maxCount, int packageId, String tenantId, boolean[] schema)
	{
		if (listener != null)
			listener.onError(documentTypeId, maxCount, packageId, tenantId, schema);
	}
	@Override
	public void onReplace(String[] service, 
               						boolean[] firstTime)
	{
		if (listener != null)
			listener.onReplace(service, firstTime);
	}

   @Override
   public void onProgress(byte[] archiveId, String data, long columnName, int nodes)
   {
		if (listener != null)
			listener.onProgress(archiveId, data, columnName, nodes);
	}


}
