/*
 * Coder that either deflates or inflates stream 0 into output stream 0, as chosen by the
 * constructor flag. It copies the data in 4096-byte blocks. The work runs in initialize, and any
 * IOException is wrapped in a DriverException.
 */
package ZenteVan;

import java.io.IOException;

class StreamCompressor extends Coder {

	private int compressionLevel = 9;
	private boolean compress = true;
	
	public StreamCompressor(boolean compress) {
		super(262658L);
		this.compress = compress;
	}

	@Override
	public void initialize() throws DriverException {
		StreamView input = getInStream(0);
		OutputSink output = getOutStream(0);
		try {
			if(compress)
				compressStream(input, output);
			else
				decompressStream(input, output);
		} catch (IOException ex) {
			throw new DriverException(ex);
		}
	}

	private void compressStream(StreamView inputStream, OutputSink outputStream) throws IOException {
		DeflateOutputStream deflate = new DeflateOutputStream(outputStream.getOutputStream(), compressionLevel, null);
		try {
			byte[] buf = new byte[4096];
			int len;
			// The loop ends when read returns 0 or less, so a zero-length read also ends the
			// input.
			while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
				deflate.write(buf, 0, len);
			}
		} finally {
			// finish runs in finally, so it is called even when a read or write throws.
			deflate.finish();
		}
	}

	private void decompressStream(StreamView inputStream, OutputSink outputStream) {
		InflateInputStream inflate = new InflateInputStream(inputStream.getInputStream());
		try {
			inflate.start();
			byte[] buf = new byte[4096];
			int len;
			while ((len = inflate.read(buf, 0, buf.length)) > 0) {
				outputStream.write(buf, 0, len);
			}
		} finally {
			// inflate is closed in finally, even when start, read or write throws.
			inflate.close();
		}
	}
}
