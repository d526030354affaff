/*
 * Bridges driver callbacks to a ProtocolListener. The constructor builds a DohConfig that reports
 * back to this object, and each notify method passes its arguments unchanged to the matching
 * listener report method. Events are dropped when there is no listener. getString reads a setting
 * from the same DohConfig and turns its checked DriverException into an unchecked RuntimeWrapper.
 */
package ZenteVan;

public class CallbackForwarder3 implements DohEvents
{
  private DohConfig connection = null;
	private ProtocolListener listener = null;

	public CallbackForwarder3()
	{
		this(null);
	}

	public CallbackForwarder3(ProtocolListener pl)
	{
		this(pl, null);
	}
	public CallbackForwarder3(ProtocolListener pl, Object source)
	{
		listener = pl;
		try
    {
  		// The config uses this object as its event sink, and when no source is given this object
  		// also stands as the source.
  		connection = new DohConfig(this, (source == null) ? this : source);
			// dirty stays true while the defaults are applied and is cleared afterwards, even when
			// setup throws a DriverException, which is ignored here.
			connection.dirty = true;
      connection.setStrict(false);
      connection.setLevel(0);
			connection.setTimeout(60);
    }
    catch(DriverException ex) {}
    connection.dirty = false;
	}

	public String getString(String name)
	{
		try
    {
      return connection.getString(name);
    }
    catch(DriverException ex)
    {
      throw new RuntimeWrapper(ex);
    }
	}

  //The remaining methods are used to forward the callback event to the protocol adapter.
	@Override
	public void notifyStatus(int code, String message)
	{
		if(listener != null)
		{
			listener.reportCode(code, message);
		}
	}

	@Override
	public void notifyDetail(int type, String version, String sqlstate)
	{
		if(listener != null)
		{
			listener.reportCodeDetail(type, version, sqlstate);
		}
	}

	@Override
	public void notifyEvent(int type, String tag, int code, String row, boolean many)
	{
		if(listener != null)
		{
			listener.reportColumn(type, tag, code, row, many);
		}
	}

	@Override
	public void notifyRecord(String tag, int type, byte[] data, String name, String algo, String add, boolean[] mask)
	{
		if(listener != null)
		{
			listener.reportPacket(tag, type, data, name, algo, add, mask);
		}
	}

	@Override
	public void notifyMessage(String owner, int code, String message)
	{
		if(listener != null)
		{
			listener.reportFailure(owner, code, message);
		}
	}
};
