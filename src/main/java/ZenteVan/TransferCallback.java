/*
 * Receiver interface with nine event methods covering listing results, status and error reports,
 * progress with current and total counts, and raw data delivery; an implementer must supply all of
 * them.
 */
package ZenteVan;

public interface TransferCallback {

	public void onFileInfo(String name, boolean isDirectory, long size, String owner);

	public void onStatus(int code);

	public void onMessage(int level, String message);

	public void onError(int code, String output, String error);

	public void onProgress(int file, long current, long total, int direction);

	public void onData(byte[] data, String contentType, String contentEncoding, String fileName, boolean[] authenticated);

	public void onPath(String newPath);

	public void onClose(int file);

	public void onChunk(int status, long length, int suppressed, byte[] data);

}
