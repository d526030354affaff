package ZenteVan;

/**
 * The events of a syslog broadcaster.
 */
public interface SyslogBroadcasterEvents {

	void onProgress(String evtName, int olenProgress, int messageLength, String reason);

	void onConnected(String evtName, int localPort, String remoteAddress);

	void onTransfer(String evtName, int evtId, int limit, String extData);

	void onError(int evtId, String extData);

	void onRequest(int status, String url, String user, String password, String csrt, String destPath,
			String operation, boolean forceSessionDiscard, byte[] rawCommand, String srcPath, int curveId);

	void onDataOut(String evtName, int evtId, byte[] rawCommand, String url, String user, String password,
			boolean[] bUnused);

	void onDataIn(String evtName, int evtId, byte[] rawCommand, String url, String user, String password,
			boolean[] bUnused);

	void onDisconnected(String evtName, int evtId, String extData);
}
