/*
 * Forwards status and data callbacks to an optional wrapped listener and owns a ConnectionEngine
 * used to evaluate expressions.
 */
package ZenteVan;

public class SerialListener implements StatusCallback {

	private ConnectionEngine connection = null;
	private StatusCallback listener = null;

	public SerialListener() {
		this(null);
	}

	public SerialListener(StatusCallback listener) {
		this(listener, null);
	}

	public SerialListener(StatusCallback listener, Object connection) {
		this.listener = listener;
		try {
			// The engine's owner defaults to this listener when no connection object is given. The
			// initializing flag brackets setting it disabled with blank credentials and server.
			this.connection = new ConnectionEngine(this, connection == null ? this : connection);
			this.connection.initializing = true;
			this.connection.setEnabled(false);
			this.connection.setUser("");
			this.connection.setPassword("");		
			this.connection.setDomain("");
			this.connection.setServer("");
		} catch (DriverException dex) {
		}
		this.connection.initializing = false;
	}

	public String translate(String arg) {
		String retval = null;;
		try {
			retval = connection.evaluate(arg);
		} catch (DriverException dex) {
			// The checked DriverException is rethrown unchecked so translate needs no throws
			// clause.
			throw new RuntimeWrapper(dex);
		}
		return retval;
	}
	
	@Override
	public void onData(int status, String resource, byte[] data) {
		if (listener != null) listener.onData(status, resource, data);
	}

	@Override
	public void onStatus(int status) {
		if (listener != null) listener.onStatus(status);		
	}
	
}
