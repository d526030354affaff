/*
 * Reassembles length-prefixed messages from a byte stream delivered in arbitrary chunks and hands
 * each decoded message to a RowEventListener. feed drives a three-state parser (flag byte,
 * four-byte length, body) whose position is kept in fields, so a frame may span any number of feed
 * calls. verifyComplete checks that the stream did not end mid-frame, and close turns both feed
 * and verifyComplete into no-ops.
 */
package ZenteVan;

public class LengthPrefixedMessageReader
{

	private RowEventListener sink;
	private ReadRequest decoder;
	private int state;
	private boolean closed;
	private int messageLength;
	private byte[] lengthBuffer;
	private int lengthBytesRead;
	private byte[] messageBuffer;
	private int messageBytesRead;

	public LengthPrefixedMessageReader(RowEventListener sink, ReadRequest decoder)
	{
		this.sink = sink;
		state = 0;
		this.decoder = decoder;
		lengthBuffer = new byte[4];
	}

	private int processChunk(byte[] chunk, int startPos, int endPos) throws Exception
	{
		switch(state)
		{
		case 0: // skip the single flag byte preceding the length
			state = 1;
			lengthBytesRead = 0;
			// The flag byte is consumed without being inspected.
			return startPos + 1;

		case 1: // collect the 4-byte big-endian message length
			boolean sawSizeEnd = false;
			// The loop advances startPos past the fourth length byte before exiting, so the
			// returned position points at the body.
			for(; startPos < endPos && !sawSizeEnd; startPos++)
			{
				lengthBuffer[lengthBytesRead] = chunk[startPos];
				lengthBytesRead++;
				sawSizeEnd = lengthBytesRead == 4;
			}

			if(!sawSizeEnd)
				return endPos;
			state = 2;
			// Big-endian assembly: bytes 00 00 01 00 give 256; a set top bit makes the value
			// negative, which is rejected below.
			messageLength = lengthBuffer[0] << 24 & 0xff000000 | lengthBuffer[1] << 16 & 0xff0000 |
			lengthBuffer[2] << 8 & 65280 | lengthBuffer[3] & 255;

			if(messageLength < 0)
				throw ExceptionFactory.create(
					new ErrorInfo2("Invalid message length in response stream: " + messageLength));

			if(messageBuffer == null)
				messageBuffer = new byte[0];

			messageBytesRead = 0;
			return startPos;

		case 2: // collect the message body
			int remain = Math.min(endPos - startPos, messageLength);
			// Grows the shared buffer only when needed, passing the full expected size as the cap
			// for doubling.
			ensureCapacity(messageBytesRead + remain, (long)messageBytesRead + messageLength);
			System.arraycopy(chunk, startPos, messageBuffer, messageBytesRead, remain);

			messageBytesRead += remain;
			messageLength -= remain;

			if(messageLength != 0)
			{
				return startPos + remain;
			
			} else {
				
				state = 0;
				// Decodes only the first messageBytesRead bytes, since the buffer is reused and
				// may be longer than this message.
				ReadRequest decodedRow = decoder.decodeResponse(messageBuffer, 0, messageBytesRead);
				sink.onRow(decodedRow);
			}

			return startPos + remain;
		}

		throw ExceptionFactory.create(
			new ErrorInfo2("Entered unexpected state when processing response stream"));
	}

	private void ensureCapacity(int required, long total)
	{
		if(messageBuffer == null || messageBuffer.length < required)
		{
			int current = messageBuffer == null ? 0 : messageBuffer.length;
			// Doubles the buffer but not past total, and never below required: from 100 bytes with
			// 300 required and a total of 1000, the new size is max(300, 200) = 300.
			int newSize = (int)Math.max(required, Math.min((long)current * 2, total));
			messageBuffer = java.util.Arrays.copyOf(messageBuffer == null ? new byte[0] : messageBuffer, newSize);
		}
	}

	public void feed(byte[] chunk, int offset, int length) throws Exception
	{
		if(closed)
			return;

		int endPos = offset + length;
		
		for(int pos = offset; pos < endPos; pos = processChunk(chunk, pos, endPos));
	}

	public void close()
	{
		closed = true;
	}

	public void verifyComplete() throws SqlException
	{
		if(closed)
			return;
		switch(state)
		{
		case 1:
			throw ExceptionFactory.create(
			new ErrorInfo2("End of response stream: expected encoded message length"));

		case 2:
			if(messageLength > 0)
				throw ExceptionFactory.create(
				new ErrorInfo2("End of response stream: expected " + messageLength + " more message bytes"));
			break;
		}
	}
}
