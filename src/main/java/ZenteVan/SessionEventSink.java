/*
 * Declares callbacks for session notifications: codes and messages, named pairs, transfer start,
 * progress and completion, and data blocks. onFlags and onDataBlock receive boolean arrays by
 * reference, so an implementation can write into them, for instance into abort, and the caller
 * sees the change after return.
 */
package ZenteVan;

public interface SessionEventSink {
    void onCode(int code);

    void onCodeMessage(int code, String message);

    void onFlags(int type, int flagCount, boolean[] flags);

    void onPair(String key, String value);

    void onCodeDetail(int type, String reason, String message);

    void onTransferComplete(String localPath, String stateLabel, String detail, long size, String tag, String redirectUrl, String user, String password, String protocol, boolean success, boolean tentative);

    void onTransferStart(int direction, String localPath, String remotePath, long size, String redirectUrl, String user, String password);

    void onNamedValue(String key, String value);

    void onProgress(int direction, long total, long done, int localHandle);

    void onDataBlock(byte[] payload, String redirectUrl, String user, String password, boolean[] abort);

    void onMessage(String message);

    void onResultCode(int resultCode);

    void onBinaryBlock(int direction, long positionHint, int statusCode, byte[] message);
}
