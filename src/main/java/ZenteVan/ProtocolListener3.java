/*
 * Callback contract for protocol events: connecting and disconnecting, replies and errors carrying
 * a code and text, sent commands, log lines, entry reports in three shapes, server keys with an
 * accept array, and status text.
 */
package ZenteVan;

///  Receives protocol events.
public interface ProtocolListener3
{
    void onConnected(int code, String text);

    void onReply(String command, int code, String text);

    void onDisconnected(int code, String text);

    void onError(int code, String text);

    void onCommand(String command, int code);

    void onLog(int level, String message, String type);

    void onEntryData(String name, int kind, String path, int flags, String info, int[] values);

    void onEntry(String name, int kind, String path, int flags, String info);

    void onEntryRange(String name, int kind, String path, int flags, String info, int start, int end);

    void onServerKey(byte[] key, String fingerprint, String algorithm, String subject, boolean[] accept);

    void onStatus(String message);
}
