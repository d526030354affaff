package ZenteVan;

import java.util.Hashtable;

/**
   Packet header structure.
 */

class PacketHeader extends BaseFormat
{
	/**
	   Size of the packet, defaulting to 0xFFFFFFFF.
	 */
	public long getSize()
	{
		// The L suffix keeps the default at 4294967295; as an int literal it would be -1.
		return toLong(getItem(2), 0xFFFFFFFFL);
	}
	
	/**
	   Window size, defaulting to 0xFFFF.
	 */
	public int getWindowSize()
	{
		// Default 0xFFFF is 65535.
		return asInt(getItem(3), 0xFFFF);
	}
	
	/**
	   Offset for the packet, defaulting to 0.
	 */
	public long getOffset()
	{
		return toLong(getItem(4), 0L);
	}
	
	/**
	   Options of the packet.
	 */
	public Hashtable getOptions()
	{
		return toHashtable(getItem(9));
	}
	
	/**
	   Sets the host name.
	 */
	public void setHostName(String name)
	{
		setItem(stringValue(name), 0);
	}
	
	/**
	   Sets the realm name.
	 */
	public void setRealm(String realm)
	{
		setItem(stringValue(realm), 1);
	}
	/**
	   Sets the sequence number.
	 */
	public void setSequenceNumber(long seq)
	{
		setItem(encodeLong(seq), 2);
	}
	
	/**
	   Sets the version.
	 */
	public void setVersion(int version)
	{
		setItem(fromInt(version), 3);
	}
	/**
	   Sets the timestamp.
	 */
	public void setTimestamp(long time)
	{
		setItem(encodeLong(time), 4);
	}

	/**
	   Creates a new packet header.
	 */
	public PacketHeader()
	{
		// Every new header starts with this descriptor and these flags.
		super();
		setDescriptor(ulongValue(16L));
		setFlags(192);
	}
}
