/*
 * Wraps an SftpClient behind an unchecked API. Each operation delegates to the client or to its
 * file operations object and rethrows DriverException as RuntimeWrapper. The session registers
 * itself as the client's ServiceCallback and forwards every event to an optional listener, which
 * setListener may replace at any time. Listing results are read back by index from the client's
 * file entry list, and the constructor sets defaults before any setter runs.
 */
package ZenteVan;

import java.io.InputStream;
import java.util.List;

public class SshSession implements ServiceCallback {

	/**
	 * Created in the constructor; close is the only method that checks it for null.
	 */
	private SftpClient client = null;
	private ServiceCallback listener = null;

	public SshSession() {
		this(null);
	}

	public SshSession(ServiceCallback listener) {
		this(listener, null);
	}

	/**
	 * The three-argument form passes callback to the client, substituting this session when it is
	 * null, so events return through the handlers below.
	 */
	public SshSession(ServiceCallback listener, Object callback) {
		this.listener = listener;

		// Defaults are applied while initializing is true: inactive, no local file, flags 0,
		// compression off, empty host key algorithm, auth mode 2, no host or user, start offset 0
		// and timeout 60.
		try {
			client = new SftpClient(this, ((callback == null) ? this : callback));
			client.initializing = true;
			client.setActive(false);
			client.setLocalFile("");
			client.setFileFlags(0);
			client.setCompressionEnabled(false);
			client.setHostKeyAlgorithm("");
			client.setAuthMode(2);
			((SshClientBase) client).setCompressionAlgorithms("none,zlib");
			((SshClientBase) client).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
			((SshClientBase) client).setMacAlgorithms("");
			// The algorithm lists above and port 22 below, the standard SSH port, are set through
			// an SshClientBase cast.
			client.setHost("");
			((SshClientBase) client).setPort(22);
			client.setUsername("");
			client.setStartOffset(0L);
			client.setTimeout(60);
		} catch (DriverException e) {
		}

		client.initializing = false;
	}

	/**
	 * A new listener takes effect for the next forwarded event; null silences all events.
	 */
	public void setListener(ServiceCallback listener) {
		this.listener = listener;

	}

	/**
	 * Entry accessors index into client.getFileEntries(), casting each item to FileEntry; an index
	 * outside 0 to getCount()-1 makes List.get throw IndexOutOfBoundsException.
	 */
	public int getCount() {
		return (client.getFileEntries().size());
	}

	public String getName(int index) {
		List fi = client.getFileEntries();
		return (((FileEntry) fi.get(index)).getName());
	}

	public String getPath(int index) {
		List fi = client.getFileEntries();
		return (((FileEntry) fi.get(index)).getPath());
	}

	public boolean isDirectory(int index) {
		List fi = client.getFileEntries();
		return (((FileEntry) fi.get(index)).isDirectory());
	}

	/**
	 * Connects with an EmptyRequest; a DriverException surfaces as the unchecked RuntimeWrapper,
	 * so callers catch that type to recover.
	 */
	public void connect() {
		try {
			client.connect(new EmptyRequest());
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	/**
	 * This and the next four methods act on the client's file operations object rather than on the
	 * client itself.
	 */
	public void setPermissions(int mode) {
		try {
			client.getFileOperations().setPermissions(mode);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void directory(String path) {
		try {
			client.getFileOperations().setDirectory(path);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void makeDirectory(String path) {
		try {
			client.getFileOperations().makeDirectory(path);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setFileMode(int mode) {
		try {
			client.getFileOperations().setFileMode(mode);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void removeFile(String path) {
		try {
			client.getFileOperations().removeFile(path);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setCompressionEnabled(boolean enable) {
		try {
			client.setCompressionEnabled(enable);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setHostKeyAlgorithm(String algo) {
		try {
			client.setHostKeyAlgorithm(algo);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	/**
	 * Packs the four forwarding values into a HeaderField, in the same order, before handing it to
	 * the client.
	 */
	public void addPortForward(int listenPort, String bindAddress, String connectHost, String serialPort) {
		try {
			((SshClientBase) client).addPortForward(new HeaderField(listenPort, bindAddress, connectHost, serialPort));
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setMacAlgorithms(String macs) {
		try {
			((SshClientBase) client).setMacAlgorithms(macs);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setHost(String host) {
		try {
			client.setHost(host);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setPort(int port) {
		try {
			((SshClientBase) client).setPort(port);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setUsername(String userName) {
		try {
			client.setUsername(userName);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setTimeout(int timeout) {
		try {
			client.setTimeout(timeout);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setPassphrase(String passphrase) {
		try {
			client.setPassphrase(passphrase);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	/**
	 * Returns the client's resolvePath result for path.
	 */
	public String expandPath(String path) {
		try {
			return (client.resolvePath(path));
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void setKeyFile(String filePath) {
		try {
			client.setKeyFile(filePath);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void disconnect() {
		try {
			client.disconnect();
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void authenticate() {
		try {
			client.authenticate();
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void flush() {
		try {
			client.flush();
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void loadKey(InputStream keyStream) {
		try {
			client.loadKey(keyStream);
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	public void startShell() {
		try {
			client.startShell();
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	/**
	 * Unlike the other wrappers, this one tolerates a null client and then does nothing.
	 */
	public void close() {
		try {
			if (client != null)
				client.close();
		} catch (DriverException e) {
			throw (new RuntimeWrapper(e));
		}
	}

	/**
	 * Every event handler forwards to the listener when one is set and otherwise ignores the
	 * event; arguments, arrays included, are passed through as the same objects.
	 */
	@Override
	public void onConnected(int errorCode, String description) {
		if (listener != null)
			listener.onConnected(errorCode, description);
	}

	@Override
	public void onCommandResult(String username, int code, String commandName) {
		if (listener != null)
			listener.onCommandResult(username, code, commandName);
	}

	@Override
	public void onDirectoryEntry(String name, String targetName, boolean existsFlag, long offset, String rootPath, boolean isDir) {
		if (listener != null)
			listener.onDirectoryEntry(name, targetName, existsFlag, offset, rootPath, isDir);
	}

	@Override
	public void onDisconnected(int errorCode, String description) {
		if (listener != null)
			listener.onDisconnected(errorCode, description);
	}

	@Override
	public void onTransferEnd(int errorCode, String description, String extra) {
		if (listener != null)
			listener.onTransferEnd(errorCode, description, extra);
	}

	@Override
	public void onAuthentication(int errorCode, String description, String saslData, String isAuthenticated) {
		if (listener != null)
			listener.onAuthentication(errorCode, description, saslData, isAuthenticated);
	}

	@Override
	public void onTransferStart(int errorCode, String description, String extra) {
		if (listener != null)
			listener.onTransferStart(errorCode, description, extra);
	}

	@Override
	public void onCustomAuth(String[] text) {
		if (listener != null)
			listener.onCustomAuth(text);
	}

	@Override
	public void onKeyboardInteractive(String name, String entryName, String timestamp, String filePaths[], boolean isDir) {
		if (listener != null)
			listener.onKeyboardInteractive(name, entryName, timestamp, filePaths, isDir);
	}

	/**
	 * The flags array reaches the listener as the same object, so any element the listener sets is
	 * visible to the caller of this method.
	 */
	@Override
	public void onServerAuthentication(byte[] content, String contentType, String contentEncoding, String fileName, String timestamp, String metadata,
			boolean[] flags) {
		if (listener != null)
			listener.onServerAuthentication(content, contentType, contentEncoding, fileName, timestamp, metadata, flags);
	}

	@Override
	public void onStatusMessage(String name) {
		if (listener != null)
			listener.onStatusMessage(name);
	}

	@Override
	public void onLog(int size, String progress, String modifications) {
		if (listener != null)
			listener.onLog(size, progress, modifications);
	}

	/**
	 * data and flags are likewise handed through by reference.
	 */
	@Override
	public void onTransfer(int size, String offset, String suppressed, long time, int mode, byte[] data, boolean[] flags) {
		if (listener != null)
			listener.onTransfer(size, offset, suppressed, time, mode, data, flags);
	}

}
