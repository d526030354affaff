package ZenteVan;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * This is a generic <code>ProtocolHandler2</code> based class that accepts
 * connections on an open server port. This class does not do anything beyond
 * listening on the port of host machine. Inherited classes must implement the
 * <code>handleConnection</code> method to process incoming connections.
 */
abstract class ServerSocketListener extends ProtocolHandler2 {

	/**
	 * Instance variables.
	 */
	public Thread serverThread = null;
	private ServerSocket serverSocket = null;
	protected boolean bindExclusively = true;
	protected int backlog = 0;
	protected boolean listening = false;
	protected boolean useAnyHost = false;
	protected boolean allowUnbound = false;
	private String portRange = "";
	private int port = -1;

	/*
	 * ===================================================================
	 * Constructor(s)
	 * ===================================================================
	 */

	/**
	 * Simply calls the parent's constructor and does not do any other
	 * initialization work.
	 *
	 * @param context passed to the parent constructor.
	 * @param connId passed to the parent constructor.
	 */
	ServerSocketListener(Object context, Object connId) {
		super(context, connId);
	}

	ServerSocketListener(Object connId) {
		this(null, connId);
	}

	/**
	 * Handles the <code>BindExclusively</code> and <code>ShareLocalPort</code>
	 * properties and passes all others to the parent.
	 */
	@Override
	protected String getProperty(Attribute property) {
		// A bare attribute reads the value; one with a value sets it and returns "".
		// ShareLocalPort is the inverse of BindExclusively.
		if (property.nameIs("BindExclusively")) {
			if (property.isBare()) {
				return isBindExclusively() + "";
			}
			else {
				setBindExclusively(property.getBoolean());
			}
		}
		else {
			if (!property.nameIs("ShareLocalPort")) {
				return super.getProperty(property);
			}
			if (property.isBare()) {
				return (isBindExclusively() ? "false" : "true");
			}
			else {
				setBindExclusively(!property.getBoolean());
			}
		}
		return "";
	}

	/**
	 * Sets the port number that the server will use for listening.
	 *
	 * @param value the new value for LocalPort property
	 * @exception DriverException If the server is listening.
	 */
	@Override
	public void setLocalPort(int value) throws DriverException {
		synchronized (syncObject) {
			// The socket is already bound while listening, so the port and host are fixed until
			// listening stops.
			if (listening) {
				throw new DriverException(106, "Cannot change LocalPort when Listening is true.");
			}
			super.setLocalPort(value);
		}
	}

	/**
	 * Sets the hostname (or IP number) that the server will use for listening.
	 *
	 * @param value new value of property LocalHost
	 * @exception DriverException If the server is listening.
	 */
	@Override
	public void setLocalHost(String value) throws DriverException {
		synchronized (syncObject) {
			if (listening) {
				throw new DriverException(107, "Cannot change LocalHost when Listening is true.");
			}
			localHostSetting = value;
			localHostHolder.set(ArrayUtils.toArray(value));
		}
	}

	/**
	 * Gets the local port at which the server is listening for incoming
	 * connection requests.
	 *
	 * @return the port number, if listening or port number that was specified
	 * in the property if not listening
	 */
	@Override
	public int getLocalPort() {
		synchronized (syncObject) {
			// While listening this is the port actually bound, which can differ from the setting
			// when a port range chose it.
			return (listening ? SysUtil.localPort(serverSocket) : super.getLocalPort());
		}
	}

	/**
	 * Gets the local hostname (or IP number) from which the server is listening
	 * for incoming connection requests.
	 *
	 * @return hostname or IP number of the local machine
	 */
	@Override
	public String getLocalHost() {
		synchronized (syncObject) {
			if (listening) {
				return SysUtil.localAddress(serverSocket);
			}
			else if (localHostSetting != null && localHostSetting.length() > 0) {
				return localHostSetting;
			}
			else
				return (useAnyHost ? getDefaultHost() : "");
		}
	}

	/**
	 * Returns the host used when no local host is set and any host may be
	 * used. If this method is not overriden, then the local hostname is used.
	 *
	 * @return the default hostname or IP number of the local machine
	 */
	protected String getDefaultHost() {
		return SysUtil.localHostName();
	}

	/**
	 * Setting the backlog value allows the user to specify the maximum length
	 * of incoming connection requests that will be queued.
	 *
	 * @param value the backlog value (an int value greater than zero specifies
	 * the actual backlog value, anything less than or equal to zero means the
	 * backlog value will be provider specific).
	 */
	public void setBacklog(int value) throws DriverException {
		// Values of zero or less are stored as 0, which makes the bind below use the default
		// backlog.
		backlog = (value > 0 ? value : 0);
	}

	/**
	 * Returns the value of the property <code>Backlog</code>.
	 *
	 * @return int
	 */
	public int getBacklog() {
		return backlog;
	}

	/**
	 * Sets the value of the <code>BindExclusively</code> property.
	 *
	 * @param isEx the value of the BindExclusively property
	 */
	public void setBindExclusively(boolean isEx) throws DriverException {
		bindExclusively = isEx;
	}

	/**
	 * Returns the value of the property BindExclusively which specifies whether
	 * the server socket will be opened in 'exclusive' mode or not.
	 *
	 * @return boolean
	 */
	public boolean isBindExclusively() {
		return bindExclusively;
	}

	public String getPortRange() {
		return portRange;
	}

	public void setPortRange(String value) {
		// A new range discards any port chosen from the previous one.
		port = -1;
		portRange = (value == null ? "" : value);
	}

	public int getPort() {
		return port;
	}

	public void setPort(int value) {
		port = value;
	}

	/**
	 * Returns the listening status.
	 *
	 * @return Returns true if the server is currently listening, false
	 * otherwise.
	 */
	public boolean isListening() {
		return listening;
	}

	/**
	 * Sets whether the server should begin listening for incoming connections.
	 * If set to true and the server is currently listening, it is stopped and
	 * started again. If set to false, then the server shuts off any listening
	 * previously in progress.
	 *
	 * @param value The new listening value.
	 */
	public void setListening(boolean value) throws DriverException {

		InetSocketAddress socketAddress;
		String message;
		int code = -1;
		int firstPort;
		Exception excp = null;
		String host;
		int port;

		// Check if we must start listening.
		if (value) {

			// Already listening? Stop first before starting listening again.
			if (listening) {
				stop();
			}

			ensureInitialized();

			// A certificate is required for these SSL modes.
			if ((getSslMode() == 1) || (getSslMode() == 0)) {
				if (getCertificate() == null) {
					throw new DriverException(282, "A valid certificate is required before the " + "server can be activated.");
				}
				refreshSslContext();
				applySsl(getSslContextSource(), getSslSettings());
			}

			// Resolve the host and port to listen on.
			host = getLocalHost();
			port = getLocalPort();
			excp = null;
			try {
				serverSocket = new ServerSocket();
			}
			catch (Exception just) {
				serverSocket = null;
				excp = just;
			}

			// Check if we could not create a server socket.
			try {
				// A second attempt is made only when the first failed, no host is set and unbound
				// sockets are allowed.
				if (serverSocket == null) {
					if ((host == null) || (host.length() == 0)) {
						if (allowUnbound) {
							serverSocket = new ServerSocket();
						}
					}
				}
			}
			catch (Exception just) {
				serverSocket = null;
				excp = just;
			}
			if (serverSocket == null) {
				message = "Could not create server socket";
				if (excp != null) {
					message += ": " + DriverException.messageOf(excp);
				}
				else {
					message += ".";
				}
				throw new DriverException(0, message);
			}

			// Otherwise the socket was created. Make any socket
			// settings required.
			try {
				// Address reuse is on exactly when the socket is not bound exclusively. A timeout
				// of 0 makes accept wait indefinitely.
				serverSocket.setReuseAddress(!bindExclusively);
				serverSocket.setSoTimeout(0);
			}
			catch (Exception just) {
				// Set to null so that it is not added to any list.
				serverSocket = null;
				message = "Could not configure server socket: " + DriverException.messageOf(just);
				throw new DriverException(0, message);
			}

			// If the user has defined a range of acceptable ports, search
			// for one that appears to be free.
			if ((portRange != null) && (portRange.length() > 0)) {
				// With a range, binding starts at the range port that follows the configured one.
				this.setPort(findFreePort(portRange, port));
				port = this.getPort();
			}

			// Now try binding.
			firstPort = this.getPort();
			for (;;) {

				try {
					// Create the socket.
					if ((host == null) || (host.length() == 0)) {
						// An empty host binds all interfaces; "::" is the IPv6 wildcard address.
						if (isIPv6()) {
							socketAddress = new InetSocketAddress(InetAddress.getByName("::"), port);
						}
						else {
							socketAddress = new InetSocketAddress(port);
						}
					}
					else {
						if (isIPv6()) {
							socketAddress = new InetSocketAddress(SysUtil.resolveAddress(host, true), port);
						}
						else {
							socketAddress = new InetSocketAddress(host, port);
						}
					}

					// Now bind the server socket.
					if (backlog > 0) {
						serverSocket.bind(socketAddress, backlog);
					}
					else {
						serverSocket.bind(socketAddress);
					}
					this.setPort(port);
					break;
				}
				catch (Exception just) {
					// Get the exception message.
					code = DriverException.codeFrom(just);
					message = "Could not bind server socket: " + DriverException.messageOf(just);

					// Without a port range there is nothing else to try.
					// Otherwise try rebinding from within the defined range.
					if ((portRange == null) || (portRange.length() == 0)) {

						// Set to null so that it is not added to any list.
						serverSocket = null;
						throw new DriverException(code, message);
					}

					// Try finding the next acceptable port in the range.
					this.setPort(findFreePort(portRange, this.getPort()));
					// findFreePort returns -1 only when the list holds no parseable port.
					if (this.getPort() != -1) {
						// The search wrapped around to the first port tried.
						if (this.getPort() == firstPort) {
							// Set to null so that it is not added to any list.
							serverSocket = null;

							// Throw an exception.
							throw new DriverException(code, message);
						}

						// Otherwise try binding again with the next port.
						port = this.getPort();
						// A failed bind within a range is reported but does not abort; the loop
						// retries with the next port.
						fireError(code, message);
					}
					else {
						// Set to null so that it is not added to any list.
						serverSocket = null;
						throw new DriverException(code, message);
					}
				}
			}

			// Object is now bound. Start the main listen loop.
			try {
				// Now create the main worker thread.
				serverThread = CryptoConfig.newThread(new Runnable() {
					@Override
					public void run() {
						acceptLoop();
					}
				});
				serverThread.setDaemon(daemonThreads);
				serverThread.start();
				// Waits until acceptLoop sets listening, so isListening is true when this method
				// returns.
				while (!listening) {
					pause(1);
				}
			}
			catch (DriverException de) {
				// Releases the bound socket before the failure propagates.
				stop(); // <-- Stop the listener.
				throw de; // <-- Continue throwing the exception.
			}
		}
		else if (listening) {
			stop();
		}
	}

	/**
	 * Returns the port that follows <code>currentPort</code> in the comma-separated
	 * list of ports and port ranges, or the first listed port if there is
	 * none.
	 */
	public static int findFreePort(String list, int currentPort) {
		// Example with list "5000-5002,6000": current 5001 gives 5002, 5002 gives 6000, and 6000
		// wraps to 5000. "5000-" is read as 5000-65535, and unparseable entries are skipped.
		String[] range;
		String[] set;
		int first = -1;
		int lower;
		int upper;

		// Initialization.
		range = ArrayUtils.split(list, ",", true);

		// Check if we could parse the range.
		for (int i = 0; i < range.length; ++i) {
			// Clean up the range.
			if (range[i].length() != 0) {
				// Check if we have something like 5000- specification.
				if (range[i].trim().endsWith("-")) {
					range[i] = range[i] + "65535";
				}

				set = ArrayUtils.split(range[i], "-", true);
				lower = upper = 0;
				try {
					if (set.length > 0) {
						lower = Integer.parseInt(set[0]);
						if (first < 0) {
							first = lower;
						}
						if (lower > currentPort) {
							return lower;
						}
					}
					if (set.length > 1) {
						if (currentPort < Integer.parseInt(set[1])) {
							return currentPort + 1;
						}
					}
				}
				catch (Exception just) {
				}
			}
		}
		return first;
	}

	/**
	 * Disables the server and stops all worker threads (if any). This method
	 * simply calls {@link #stopListening(boolean)} with a blocking value of
	 * true.
	 */
	protected void stop() {
		stopListening(true);
	}

	/**
	 * Disables the server and stops all worker threads (if any).
	 *
	 * @param block A value of true blocks the thread until all associated
	 * threads have been terminated, otherwise false does not block the calling
	 * thread.
	 */
	protected void stopListening(boolean block) {
		synchronized (syncObject) {
			// Already stopped?
			if (!listening && (serverThread == null)) {
				return;
			}
			listening = false;
			if (serverSocket != null) {
				try {
					// Closing the socket makes a blocked accept in acceptLoop fail, so that thread
					// wakes and sees listening is false.
					serverSocket.close();
				}
				catch (IOException ignore) {
				}
			}
			SysUtil.notifyAll(syncObject);
			if (block) {
				// Waits in 20 ms steps for acceptLoop to clear serverThread. The server thread
				// itself skips the wait, since it would be waiting on itself.
				while ((serverThread != null) && (serverThread != Thread.currentThread())) {
					SysUtil.waitFor(syncObject, 20);
				}
			}
		}
	}

	/**
	 * Accepts incoming connection requests, processes any errors and calls
	 * {@link #handleConnection(Socket)}.
	 */
	protected void acceptLoop() {

		Socket socket;

		// Set listening true (setting it means we successfully started
		// listening).
		listening = true;

		// Accept connections until the method is told to stop.
		while (listening) {

			// Check if we are stopping.
			synchronized (syncObject) {
				if (!listening) {
					break;
				}
			}

			// Now try to accept a connection. If an error
			// occurs try to resume accepting connections.
			try {
				// Blocks until a client connects or the socket is closed; an IOException from
				// closing is swallowed below and the loop re-checks listening.
				socket = serverSocket.accept();
				synchronized (syncObject) {
					// Check if we have a connection slot available.
					if (hasConnectionSlots()) {
						try {
							// Now have the custom implementation handle the
							// connection.
							if (!handleConnection(socket)) {
								// If the connection handling implementation
								// failed then close the socket.
								try {
									socket.close();
								}
								catch (Exception ignore) {
								}
							}

							// Check if we are listening.
							if (listening) {
								continue;
							}
							// Listening was turned off during handling, so this thread clears its
							// references and exits directly.
							serverSocket = null;
							serverThread = null;
							SysUtil.notifyAll(syncObject);
							return;
						}
						catch (Exception exception) {
							try {
								socket.close();
							}
							catch (Exception ignore) {
							}
							fireError(0, "Listening error: " + DriverException.messageOf(exception));

							onListenError(exception);
						}
					}
					else {
						// With no free slot the connection is accepted only to be closed at once.
						fireError(0, "Out of connection slots.");

						// Close anyway.
						try {
							socket.close();
						}
						catch (Exception ignore) {
						}
					}
				}
			}
			catch (SocketTimeoutException stx) {
				// Timeout exception can be normally ignored and simply set
				// the fact that we can try this again.
			}
			catch (IOException iex) {
			}
			catch (Exception error) {
				fireError(0, DriverException.messageOf(error));
			}
		}

		// We will get here if the listening flag was set to false. This means
		// that we stopped properly so set the server socket to null. Let all
		// other related threads know that the main thread has stopped.
		synchronized (syncObject) {
			serverSocket = null;
			SysUtil.notifyAll(syncObject);
		}
		// Set to null before leaving so that calling thread
		// knows thread has terminated and can now continue.
		serverThread = null;
	}

    /**
     * Returns whether another incoming connection can be accepted.
     */
    protected abstract boolean hasConnectionSlots();

    /**
     * Handles an incoming TCP\IP connection. Returning false makes the caller close the socket.
     *
     * @param socket New incoming socket.
     */
    protected abstract boolean handleConnection(Socket socket);

}
