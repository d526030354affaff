package ZenteVan;

/** Events of a transfer component (CallbackForwarder): start, status, confirmation, headers, log lines, progress, the server certificate, text, end and transferred data. */
public interface ComponentEvents
{
	void onStart(int n);

	void onStatus(int n, String s);

	void onConfirm(int n, int n2, boolean[] array);

	void onHeader(String s, String s2);

	void onLog(int n, String s, String s2);

	void onProgress(int n, long n2, long n3, int n4);

	void onCertificate(byte[] array, String s, String s2, String s3, boolean[] array2);

	void onText(String b);

	void onEnd(int b);

	void onTransfer(int n, long n2, int n3, byte[] b);
}
