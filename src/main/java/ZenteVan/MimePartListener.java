/*
 * Declares the callbacks a listener receives: data chunks, text, coded and levelled info and
 * warnings, errors with their raw line and body line number, and an end signal.
 */
package ZenteVan;

public interface MimePartListener
    extends java.util.EventListener {

  void onEnd();

  void onError(String raw, int bodyLineNum, String msg);

  void onData(byte[] data);

  void onCode(int level, String code);

  void onText(String msg);

  void onWarning(int level, String msg);

  void onInfo(int level, String msg);
} // interface MimePartListener
