package ZenteVan;

/**
 * Convenience wrapper around the driver that forwards the driver's
 * events to an optional listener.
 */
public class ConnectionEngine implements DriverListener {

	private DriverListener listener;
	private ProtocolDriver driver;

	/**
	 * Constructs a driver object
	 */
	public ConnectionEngine() {
		this(null, null);
	}

	/**
	 * Constructs a driver object using the given listener
	 * @param listener the listener of driver events
	 */
	public ConnectionEngine(DriverListener listener) {
		this(listener, null);
	}

	/**
	 * Constructs a driver object using the given listener
	 * @param listener the listener of driver events
	 * @param parent owner passed to the driver; this object is used when null
	 */
	public ConnectionEngine(DriverListener listener, Object parent) {
		this.listener = listener;
		this.driver = null;

		// A DriverException from any step ends this block, so later defaults are not applied and
		// construction still finishes.
		try {
			// This engine is the driver's listener, so driver events arrive at the methods below.
			// A null parent makes this engine the owner as well.
			this.driver = new ProtocolDriver(this, parent == null ? this : parent);

			// Set the initial properties of this driver
			// so they don't have to be set later.
			driver.initializing = true;

			// These setters run while initializing is true.
			driver.setAutoConnect(false);
			driver.setPort(0);
			driver.setHost("");
			driver.setUser("");
			driver.setPassword("");

			driver.setCipher("3DES");
			driver.setKeyFile("");
			driver.setKeyType(0);
			driver.setCompression(true);
			driver.setKeepAlive(false);

			driver.setCertStore("");
			driver.setCertSubject("");
			driver.setCertPassword("");
			driver.setVerifyServer(true);

			driver.setProxyPort(0);
			driver.setProxyHost("");
			driver.setProxyUser("");
			driver.setProxyPassword("");
			driver.setProxyType(0);

			driver.setHashAlgorithm("SHA256");
			driver.setLogLevel(0);
			driver.setRetryCount(3);

			driver.setCharset("");
			driver.setTimeout(60);
		} catch (DriverException ex) {
		}
		// initializing is cleared even when a setter above threw.
		driver.initializing = false;
	}

	/**
	 * Passes a header line to the driver
	 * @param chars the text to send
	 */
	public void writeLine(String chars) {
		try {
			driver.sendCommand(new HeaderField(chars));
		} catch (DriverException ex) {
			// The checked DriverException is rethrown unchecked, so callers need not declare it.
			throw new RuntimeWrapper(ex);
		}
	}

	/**
	 * Passes a header record to the driver
	 * @param id the record id
	 * @param separator the record separator
	 * @param name the record name
	 * @param value the record value
	 */
	public void writeRecord(int id, String separator, String name, String value) {
		try {
			driver.sendCommand(new HeaderField(id, separator, name, value));
		} catch (DriverException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	/**
	 * Translates a string using the driver.
	 * @param command the data to be translated
	 * @return the translated String
	 */
	public String translate(String command) {
		try {
			return driver.translate(command);
		} catch (DriverException ex) {
			throw new RuntimeWrapper(ex);
		}
	}

	//
	// driverListener methods.
	// Each one notifies the listener (if any)
	//

	@Override
	public void onEvent(String source, int id, String message) {
		// The listener is optional; with none set, each event is dropped.
		if (listener != null) {
			listener.onEvent(source, id, message);
		}
	}

	@Override
	public void onStatus(int status) {
		if (listener != null) {
			listener.onStatus(status);
		}
	}

	@Override
	public void onMessage(int id, String message) {
		if (listener != null) {
			listener.onMessage(id, message);
		}
	}

	@Override
	public void onError(int id, String message) {
		if (listener != null) {
			listener.onError(id, message);
		}
	}

	@Override
	public void onKey(byte[] key, String fingerprint, String dn,
			String dateString, boolean[] validCa) {
		if (listener != null) {
			listener.onKey(key, fingerprint, dn, dateString, validCa);
		}
	}

	@Override
	public void onText(String token) {
		if (listener != null) {
			listener.onText(token);
		}
	}

	@Override
	public void onCode(int code) {
		if (listener != null) {
			listener.onCode(code);
		}
	}

	@Override
	public void onData(int availableHint, long outstandingBytes, int length,
			byte[] data) {
		if (listener != null) {
			listener.onData(availableHint, outstandingBytes, length, data);
		}
	}
}
