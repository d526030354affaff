package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * TCP client engine (of SessionChannel and EventClient): connects to the remote
 * address ("host:port") from the local address and port, with keep-alive, a timeout in
 * seconds and flags (1: no delay); sends lines; reports its settings by name through getSetting.
 */
public class ClientEngine
{
	/** Set while the owner assigns the default values */
	public boolean initializing = false;

	private Object events;
	private Object owner;

	private boolean enabled = false;
	private String localAddress = "";
	private int localPort = 0;
	private String remoteAddress = "";
	private boolean keepAlive = false;
	private int flags = 0;
	private int timeout = 60;

	private Socket socket = null;
	private boolean initialized = false;

	public ClientEngine(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setLocalAddress(String localAddress)
	{
		this.localAddress = (localAddress == null) ? "" : localAddress.trim();
	}

	public void setLocalPort(int localPort)
	{
		if (localPort < 0 || localPort > 65535)
			throw new As3Exception(201, "Invalid value for LocalPort: " + localPort + ".");
		this.localPort = localPort;
	}

	public void setRemoteAddress(String remoteAddress)
	{
		this.remoteAddress = (remoteAddress == null) ? "" : remoteAddress.trim();
	}

	public void setKeepAlive(boolean keepAlive)
	{
		this.keepAlive = keepAlive;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public void setTimeout(int timeout)
	{
		if (timeout < 0)
			throw new As3Exception(201, "Invalid value for Timeout: " + timeout + ".");
		this.timeout = timeout;
	}

	/** Prepares the engine for a new connection, closing any earlier one. */
	public void init()
	{
		close();
	}

	public void setConnected(boolean connected)
	{
		if (!connected)
		{
			close();
			return;
		}
		if (socket != null)
			return;

		int colon = remoteAddress.lastIndexOf(':');
		if (remoteAddress.length() == 0 || colon <= 0)
			throw new As3Exception(301, "No remote host and port specified (RemoteAddress host:port).");
		String host = remoteAddress.substring(0, colon);
		int port;
		try
		{
			port = Integer.parseInt(remoteAddress.substring(colon + 1));
		}
		catch (NumberFormatException ex)
		{
			throw new As3Exception(301, "Invalid remote port in \"" + remoteAddress + "\".");
		}

		Socket s = new Socket();
		try
		{
			if (localAddress.length() > 0 || localPort > 0)
				s.bind(localAddress.length() > 0 ? new InetSocketAddress(localAddress, localPort) : new InetSocketAddress(localPort));
			s.setKeepAlive(keepAlive);
			s.setTcpNoDelay((flags & 1) != 0);
			s.setSoTimeout(timeout * 1000);
			s.connect(new InetSocketAddress(host, port), timeout * 1000);
		}
		catch (IOException ex)
		{
			try
			{
				s.close();
			}
			catch (IOException ignored)
			{
			}
			throw new As3Exception(302, "Cannot connect to " + remoteAddress + ": " + ex.getMessage());
		}
		socket = s;
	}

	public void setInitialized(boolean initialized)
	{
		if (initialized && socket == null)
			throw new As3Exception(303, "The engine is not connected.");
		this.initialized = initialized;
	}

	/**
	 * Sends a line over the connection: the text of the plain form, or
	 * "&lt;code&gt;part0 part1: part2" (a syslog line) for the coded form.
	 */
	public void send(ByteSource source)
	{
		if (socket == null)
			throw new As3Exception(303, "The engine is not connected.");
		String line = source.isPlain() ? source.getText()
			: "<" + source.getCode() + ">" + source.getPart(0) + " " + source.getPart(1) + ": " + source.getPart(2);
		try
		{
			OutputStream out = socket.getOutputStream();
			out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		catch (IOException ex)
		{
			close();
			throw new As3Exception(305, "Cannot send to " + remoteAddress + ": " + ex.getMessage());
		}
	}

	/** Closes the connection and releases the engine. */
	public void dispose()
	{
		close();
	}

	/** Returns the value of a setting by its name (case does not matter). */
	public String getSetting(String name)
	{
		String n = (name == null) ? "" : name.trim();
		if (n.equalsIgnoreCase("Enabled"))
			return enabled ? "True" : "False";
		if (n.equalsIgnoreCase("LocalAddress"))
			return (socket != null) ? socket.getLocalAddress().getHostAddress() : localAddress;
		if (n.equalsIgnoreCase("LocalPort"))
			return String.valueOf((socket != null) ? socket.getLocalPort() : localPort);
		if (n.equalsIgnoreCase("RemoteAddress"))
			return remoteAddress;
		if (n.equalsIgnoreCase("KeepAlive"))
			return keepAlive ? "True" : "False";
		if (n.equalsIgnoreCase("Flags"))
			return String.valueOf(flags);
		if (n.equalsIgnoreCase("Timeout"))
			return String.valueOf(timeout);
		if (n.equalsIgnoreCase("Connected"))
			return (socket != null) ? "True" : "False";
		if (n.equalsIgnoreCase("Initialized"))
			return initialized ? "True" : "False";
		throw new As3Exception(204, "Unknown setting: " + n + ".");
	}

	private void close()
	{
		initialized = false;
		if (socket != null)
		{
			try
			{
				socket.close();
			}
			catch (IOException ignored)
			{
			}
			socket = null;
		}
	}
}
