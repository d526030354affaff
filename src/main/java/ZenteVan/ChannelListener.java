package ZenteVan;

/** Events of a secure channel (SecureChannel): server errors, notices, data, warnings, failures, readiness, rows and messages. */
public interface ChannelListener {
  void onServerError(int code, String message);

  void onNotice(String notice, int code, String reason);

  void onData(byte[] data, boolean isBinary);

  void onWarning(int code, String reason);

  void onFailure(int code, String reason);

  void onReady();

  void onRow(byte[] data, String key, String catalog, String table, boolean[] types);

  void onMessage(String message);
}
