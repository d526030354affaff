package ZenteVan;

/**
 * Events of the SFTP client (SshSession): connection, authentication, directory entries, transfers, log.
 */
public interface ServiceCallback
{
	void onConnected(int errorCode, String description);
	void onCommandResult(String username, int code, String commandName);
	void onDirectoryEntry(String name, String targetName, boolean existsFlag, long offset, String rootPath, boolean isDir);
	void onDisconnected(int errorCode, String description);
	void onTransferEnd(int errorCode, String description, String extra);
	void onAuthentication(int errorCode, String description, String saslData, String isAuthenticated);
	void onTransferStart(int errorCode, String description, String extra);
	void onCustomAuth(String[] text);
	void onKeyboardInteractive(String name, String entryName, String timestamp, String filePaths[], boolean isDir);
	void onServerAuthentication(byte[] hostKey, String fingerprint, String keyAlgorithm, String certSubject, String certIssuer, String status, boolean[] accept);
	void onStatusMessage(String name);
	void onLog(int level, String message, String logType);
	void onTransfer(int size, String offset, String suppressed, long time, int mode, byte[] data, boolean[] flags);
}
