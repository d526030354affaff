package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the archive components.
 */
class StreamUtil
{
	/**
	 * Copies the input to the output unchanged, telling the callback (when there is one)
	 * the bytes copied so far and the percentage of total.
	 */
	static long copy(InputStream in, OutputStream out, ProgressCallback callback, long total) throws IOException
	{
		byte[] buffer = new byte[16384];
		long done = 0;
		int n;
		while ((n = in.read(buffer, 0, buffer.length)) > 0)
		{
			out.write(buffer, 0, n);
			done += n;
			if (callback != null)
				callback.onProgress(null, "", done, total > 0 ? (int) Math.min(100, done * 100 / total) : 0);
		}
		out.flush();
		return done;
	}
}
