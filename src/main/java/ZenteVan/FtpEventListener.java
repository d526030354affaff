package ZenteVan;

/**
 * Events of the FTP server (FtpServer), forwarded by ForwardingListener2.
 */
public interface FtpEventListener
{
	void onTextsWithReply(String English, String string, String anotherString, String[] strings);
	void onMessage(String English);
	void onCodeWithFlags(String English, int i, boolean[] b);
	void onTripleTextStatus(String English, String string, String anotherString, boolean b, int[] i, String[] strings);
	void onTextPairStatus(String English, String string, boolean b, int[] i, String[] strings);
	void onTripleTextListStatus(String English, String string, String anotherString, boolean b, String[] strings, String[] anotherStrings, int[] i, String[] range);
	void onTextPairCheck(String English, String string, boolean b, int[] i, String[] strings);
	void onNotice(String English);
	void onRangeText(String English, String string, int i, int i2, String anotherString);
	void onCodeText(String English, int i, String string);
	void onTextPairResult(String English, String string, boolean b, int[] i, String[] strings);
	void onSizedListStatus(String English, String string, long l, boolean b, String[] strings, int[] i, String[] anotherStrings);
	void onTextPairListCheck(String English, String string, boolean b, String[] strings, int[] i, String[] anotherStrings);
	void onTextPairListStatus(String English, String string, boolean b, String[] strings, int[] i, String[] anotherStrings);
	void onTripleTextCheck(String English, String string, String anotherString, boolean b, int[] i, String[] strings);
	void onSizedFlagsListStatus(String English, String string, long l, boolean b, boolean b2, boolean b3, String[] strings, int[] i, String[] anotherStrings);
	void onCodeTextPair(String English, int i, String string, String anotherString);
	void onCodeNotice(String English, int i, String string);
	void onBinaryWithFlags(String English, byte[] bytes, String string, String anotherString, String str4, boolean[] b);
	void onTripleTextLists(String English, String string, String anotherString, int[] i, String[] strings, String[] anotherStrings, String[] range);
	void onTextPair(String English, String string);
	void onTextPairCode(String string, String anotherString, int i);
	void onDataChunk(String stringA, String stringB, int intA, long longA, byte[] bytes);
	void onCodeTextLists(String English, String string, int anotherString, String str4, String string2, String[] i, String[] strings, boolean[] anotherStrings);
}
