package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a source the connection was given (an InputStream to read rows from, an OutputStream to
 * write them to, or a BlockStream) as the row stream of a storage session (ConnectionSession,
 * stream provider). The first bytes read (up to the history size) are kept, so that the rows
 * scanned for the schema can be read again after a seek back.
 */
final class StreamFactory
{
	private StreamFactory()
	{
	}

	/** The source as a BlockStream, or null when it is no stream; writable lets an OutputStream source be written. */
	static BlockStream open(Object source, boolean writable, int historySize)
	{
		if (source instanceof BlockStream)
			return (BlockStream) source;
		if (source instanceof InputStream)
			return new SourceStream((InputStream) source, null, historySize);
		if (writable && source instanceof OutputStream)
			return new SourceStream(null, (OutputStream) source, historySize);
		return null;
	}

	private static final class SourceStream implements BlockStream
	{
		private final InputStream in;
		private final OutputStream out;
		private final byte[] history;
		private int historyLength;
		private long consumed;
		private long position;
		private boolean open = true;

		SourceStream(InputStream in, OutputStream out, int historySize)
		{
			this.in = in;
			this.out = out;
			this.history = new byte[Math.max(0, historySize)];
		}

		@Override
		public boolean isOpen()
		{
			return open;
		}

		@Override
		public void seek(long target, TimeoutHandler handler) throws IOException
		{
			checkOpen();
			if (in == null)
				throw new IOException("The stream cannot seek: it is written only.");
			if (target < 0 || (target < consumed && target >= historyLength))
				throw new IOException("Cannot seek to " + target + ": only the first " + historyLength + " bytes of the stream are kept.");
			byte[] skip = new byte[8192];
			while (consumed < target)
			{
				if (handler != null)
					handler.checkTimeout();
				int n = readSource(skip, 0, (int) Math.min(skip.length, target - consumed));
				if (n < 0)
					break;
			}
			position = Math.min(target, consumed);
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException
		{
			checkOpen();
			if (in == null)
				throw new IOException("The stream cannot be read: it is written only.");
			if (length == 0)
				return 0;
			if (position < historyLength)
			{
				int n = (int) Math.min(length, historyLength - position);
				System.arraycopy(history, (int) position, buffer, offset, n);
				position += n;
				return n;
			}
			if (position < consumed)
				throw new IOException("The bytes from " + position + " on are no longer kept: only the first " + historyLength + " bytes of the stream are.");
			int n = readSource(buffer, offset, length);
			if (n > 0)
				position += n;
			return n;
		}

		/** Reads from the source, keeping what falls within the history. */
		private int readSource(byte[] buffer, int offset, int length) throws IOException
		{
			int n = in.read(buffer, offset, length);
			if (n <= 0)
				return n;
			if (consumed < history.length)
			{
				int keep = (int) Math.min(n, history.length - consumed);
				System.arraycopy(buffer, offset, history, historyLength, keep);
				historyLength += keep;
			}
			consumed += n;
			return n;
		}

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException
		{
			checkOpen();
			if (out == null)
				throw new IOException("The stream is read-only.");
			out.write(buffer, offset, length);
			position += length;
		}

		/** Closes the source. */
		@Override
		public void execute() throws IOException
		{
			if (!open)
				return;
			open = false;
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}

		private void checkOpen() throws IOException
		{
			if (!open)
				throw new IOException("The stream is closed.");
		}
	}
}
