package ZenteVan;

import java.net.Socket;

/**
 * An instance of this class corresponds to a connection to a client.
 */
public class Connection3 extends BaseConnection2 implements ConnectionListener,
		Cloneable
{
	/**
	 * Creates a Connection to a client.
	 */
	Connection3(Protocol2 protocol, Socket socket, Object inputStream,
			String clientId)
	{
		// The protocol is kept in this class and passed nothing through the superclass
		// constructor.
		super(null, socket, inputStream);
		this.protocol = protocol;
		this.name = clientId;

	}

	protected boolean ready = false;

	public void sendLog(String tmp)
	{

		// Without a current session context the message is dropped.
		if (SessionContext.getCurrent() != null)
			SessionContext.getCurrent().log(tmp);
	}

	/**
	 * @return the source of the current session, or "*" if there is none.
	 */
	public String getSource()
	{
		if (SessionContext.getCurrent() != null)
			return SessionContext.getCurrent().getSource();
		return "*";

	}

	/**
	 * @param ready
	 *            the ready to set
	 */
	@Override
	public void setReady(boolean ready)
	{
		this.ready = ready;
	}

	/**
	 * @return the ready
	 */
	@Override
	public boolean isReady()
	{
		return this.ready;
	}

	/**
	 * Gets the client ID. This ID is also used to name the client.
	 * 
	 * @return the client ID.
	 */
	public String getName()
	{
		return this.name;
	}

	@Override
	public Object clone()
	{
		// Cloning always fails with error code 702, even though the class declares Cloneable.
		throw new As3Exception(702, "Clone is not supported by Connection.");
	}

	/**
	 * Sends a String packet.
	 * 
	 * @param typ
	 *            the packet type identifier
	 * @param errstr
	 *            the string whose content is to be sent
	 */
	@Override
	public void postString(int typ, String errstr)
	{
		// Every outgoing post goes through the protocol keyed by this client's name, so the name
		// must match the id the protocol registered.
		this.protocol.postString((Object) this.name, typ, errstr);
	}

	@Override
	public void onClose()
	{
		// Closing is delegated to the protocol by name; this object holds no state of its own to
		// release.
		this.protocol.closeClient(this.name);
	}

	/**
	 * Posts a message to the client.
	 * 
	 * @param data
	 *            - the message to send
	 */
	@Override
	public void postMessage(byte[] data, boolean header)
	{
		// While a flag is pending, one packet starting with 20 0 0 12 is dropped.
		if (pendingFlags > 0)
		{
			// With a flag pending, data must hold at least four bytes or indexing throws.
			if (data[0] == 20 && data[1] == 0 && data[2] == 0
					&& data[3] == 12)
			{
				pendingFlags = 0;
				return;
			}
			// Any other packet also clears the flag, so only the very next packet after
			// updatePendingFlags is checked.
			pendingFlags = 0;
		}
		this.protocol.postMessage((Object) this.name, data, header);
	}

	/**
	 * Posts acknowledgment with a String message.
	 * 
	 * @param b
	 *            - the packet type
	 * @param errstr
	 *            - the String message to send
	 */
	@Override
	public void postAck(int b, String errstr)
	{
		this.protocol.postAck((Object) this.name, b, errstr);
	}

	/**
	 * Posts acknowledgment with an error message.
	 * 
	 * @param b
	 *            - the packet type
	 * @param err
	 *            the String message to send
	 */
	@Override
	public void postError(int b, String err)
	{
		this.protocol.postError((Object) this.name, b, err);
	}

	/**
	 * Posts information about the current result set, so it can be written
	 * across the socket to the client.
	 */
	@Override
	public void postResultSet(byte[] rows, String table, String catalog, String schema,
			boolean[] indexed)
	{
		this.protocol.postResultSet(this.name, rows, table, catalog, schema, indexed);
	}

	@Override
	public void postText(String blob)
	{
		this.protocol.postText(this.name, blob);
	}

	@Override
	public void postQueryResultSet(String sqlMsg, byte[] rows, String schema, String table,
			String catalog, boolean[] indexed)
	{
		this.protocol.postResultSet(this.name, rows, schema, table, catalog, indexed);
	}

	@Override
	public void postQueryText(String msg, String text)
	{
		this.protocol.postText(this.name, text);
	}

	@Override
	public void postMetadata(String msg, String schema, String table, int[] types,
			String[] names, String[] labels, String[] typeNames)
	{
		this.protocol.postMetadata(this.name, schema, table, types, names, labels, typeNames);
	}

	@Override
	public void updatePendingFlags()
	{
		// Only whether this is nonzero matters; postMessage never reads the value 16 itself.
		this.pendingFlags = expectsAcknowledgement() ? 16 : 0;
	}

	private Protocol2 protocol = null;

	private int pendingFlags = 0;

	protected String name = null;

	private byte[] buffer = SystemConstants.EMPTY_BYTES;

}
