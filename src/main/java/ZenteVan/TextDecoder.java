package ZenteVan;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

/**
 * Decodes bytes that arrive in chunks into characters and writes them to a CharWriter; a
 * character split between two chunks is kept until the rest of it arrives.
 */
public class TextDecoder {
	private final CharsetDecoder decoder;
	private final CharWriter out;
	private ByteBuffer pending = ByteBuffer.allocate(0);
	private CharBuffer chars = CharBuffer.allocate(8192);

	public TextDecoder(String charset, CharWriter out) {
		this.decoder = Charset.forName(charset).newDecoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		this.out = out;
	}

	public void decode(byte[] data, int offset, int length) throws Exception {
		ByteBuffer in;
		if (pending.hasRemaining()) {
			in = ByteBuffer.allocate(pending.remaining() + length);
			in.put(pending).put(data, offset, length);
			in.flip();
		} else {
			in = ByteBuffer.wrap(data, offset, length);
		}
		run(in, false);
		// keep the bytes of an unfinished character for the next chunk
		ByteBuffer rest = ByteBuffer.allocate(in.remaining());
		rest.put(in);
		rest.flip();
		pending = rest;
	}

	/** Decodes what is left and writes out the last characters. */
	public void finish() throws Exception {
		run(pending, true);
		pending = ByteBuffer.allocate(0);
		CoderResult result;
		do {
			result = decoder.flush(chars);
			drain();
		} while (result.isOverflow());
		decoder.reset();
	}

	private void run(ByteBuffer in, boolean last) throws Exception {
		while (true) {
			CoderResult result = decoder.decode(in, chars, last);
			drain();
			if (!result.isOverflow()) {
				return;
			}
		}
	}

	private void drain() throws Exception {
		chars.flip();
		if (chars.hasRemaining()) {
			out.write(chars.array(), chars.arrayOffset() + chars.position(), chars.remaining());
		}
		chars.clear();
	}
}
