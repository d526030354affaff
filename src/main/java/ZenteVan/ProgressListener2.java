package ZenteVan;

/** Events of the client behind ClientFacade: rows, status, messages, blocks, pairs, items, records, warnings, progress, received binary, text, codes and data. */
public interface ProgressListener2
{
  void onRowReceived(String RecipientEmail, String Subject, int SenderIssues,
    String SenderDomain, long AverageVolume, String PassCount,
    String SpfCount, String DkimCount, String ReverseDnsCount,
    boolean RecipientVerified, boolean IsFree, int RecipientIssues);

  void onStatusChanged(int Length);

  void onMessage(int ByteOffset, String Format);

  void onBlockRead(int ByteOffset, int LineNumber, boolean[] DocumentType);

  void onPairReceived(String Header, String Index);

  void onItemReceived(int ItemIndex, String Length, String Name);

  void onRecordFields(String DomainName, String Type, String Address,
    String TTL, String PreferredPort);

  void onWarning(String Format);

  void onProgress(int Out, long IpAddr, long HexCode, int MessageID);

  void onBinaryReceived(byte[] Buffer, String LocalName,
    String ServerName, String Begin, boolean[] Error);

  void onTextReceived(String BodyChunk);

  void onCodeReceived(int StatusCode);

  void onDataReceived(int StashIndex, long ItemIndex,
    int StashOffset, byte[] Content);
}
