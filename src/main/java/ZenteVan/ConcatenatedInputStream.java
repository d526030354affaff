package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} which is a concatenation of zero or more {@link InputStream InputStreams}.
 * 
 */
public class ConcatenatedInputStream extends ByteSourceStream
{
	/**
	 * <p>
	 * Creates a concatenated input stream which can read all of the sub-streams until there are no more bytes in these
	 * streams.
	 * </p>
	 * <p>
	 * Note: If there are no sub-streams provided, then operations such as {@link #read(byte[], int, int)} will always
	 * return {@code -1} since there is nothing to concatenate from. It's ok if some of the sub-streams are empty because
	 * we wouldn't be able to read anything from them either.
	 * </p>
	 * 
	 * @param streams
	 *            The streams that this stream will read from. It's ok if this is an empty array of {@link InputStream}
	 *            objects. None of these streams may be <code>null</code>.
	 */
	public ConcatenatedInputStream(InputStream... streams)
	{
		// The caller's array is kept, not copied, so later changes to its elements are seen by
		// reads. A null element is only detected when reading reaches it.
		m_streams = streams;
		m_index = 0;
	}

	/**
	 * Returns the next byte of the first stream that is not yet exhausted, or -1 once every stream
	 * is exhausted.
	 */
	@Override
	public int read() throws IOException
	{
		// Are we at the end of the array?
		if (m_index >= m_streams.length)
		{
			return -1;
		}

		// There's something wrong if there's a null stream here.
		if (m_streams[m_index] == null)
		{
			throw new IllegalStateException("Encountered invalid stream!");
		}

		// Read one byte from the current stream.
		int result = m_streams[m_index].read();

		// If the current stream is at the end, then move on to the next stream.
		if (result == -1)
		{
			// Each exhausted stream adds one recursive call, so a long run of empty streams
			// deepens the stack by one frame per stream.
			m_index++;

			// Move onto the next stream and read.
			return read();
		}

		return result;
	}

	@Override
	public int available() throws IOException
	{
		// Counts only streams from the current index on, because streams before it are already
		// exhausted.
		int result = 0;

		// Iterate through each stream starting at the current marker ...
		for (int i = m_index; i < m_streams.length; i++)
		{
			// ... and add up how many bytes are available at each stream.
			result += m_streams[i].available();
		}

		return result;
	}

	@Override
	public int read(byte[] buffer, final int off, final int len) throws IOException
	{
		// The number of bytes read from this stream.
		int bytesRead;

		int startOffset = off;
		int offset = off;
		int length = len;

		if (buffer == null)
		{
			throw new NullPointerException();
		}
		// Check for invalid indexing.
		else if ((offset < 0) || (length < 0) || (length > (buffer.length - offset)))
		{
			throw new IndexOutOfBoundsException();
		}

		// A zero-length request returns 0 even when every stream is exhausted, because this check
		// comes before the end-of-streams check.
		if (len == 0)
		{
			return 0;
		}

		// Use an offset so that we keep track of how many bytes we have read.
		// We will return the offset - off after this method exits.

		// We need to continue reading a byte[] array unless there are no
		// more bytes available in this streams
		while ((m_index < m_streams.length) && (length > 0))
		{
			if (m_streams[m_index] == null)
			{
				throw new IllegalStateException("Encountered invalid stream!");
			}

			// Try to read the maximum number of bytes from the current stream.
			bytesRead = m_streams[m_index].read(buffer, offset, length);

			// -1 is returned when the stream has no more bytes. Otherwise,
			// read more bytes from the underlying stream
			if (bytesRead == -1)
			{
				// The index only grows, so an exhausted stream is never read again.
				m_index++;
			}
			else
			{
				offset += bytesRead;
				length -= bytesRead;
			}
		}

		// If the starting offset is equal to the offset, then the stream
		// was empty, so return -1. If there was something read, then return
		// how many bytes we were able to read.
		return (startOffset == offset) ? -1 : (offset - startOffset);
	}

	/** The streams that we want to concatenate together. */
	private final InputStream[] m_streams;
	/** The index in m_streams that we want to read from. */
	private int m_index;
}
