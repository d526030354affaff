package ZenteVan;

import java.nio.charset.StandardCharsets;

/**
 * Takes PEM armor off data fed in pieces: once a "-----BEGIN ...-----" line is seen, feed gives the
 * base64 body of each piece (getData from getOffset for getLength bytes), header lines and the
 * "-----END" line left out.
 */
class ArmorParser
{
	private boolean inside = false;
	private boolean done = false;
	private boolean inBody = false;
	private final ByteOutputBuffer line = new ByteOutputBuffer();
	private byte[] data = SystemConstants.EMPTY_BYTES;

	/** Feeds a piece; true if the data is armored (the body is then in getData). */
	public boolean feed(byte[] piece, int offset, int length)
	{
		ByteOutputBuffer body = new ByteOutputBuffer();
		boolean armored = inside || done;
		for (int i = offset; i < offset + length; i++)
		{
			byte b = piece[i];
			if (b != '\n')
			{
				line.appendByte(b);
				continue;
			}
			take(body);
			armored |= inside || done;
		}
		if (inside && inBody && line.length() > 0 && !line.toString().startsWith("-") && !line.toString().contains(":"))
		{
			// a partial body line goes now; the base64 decoder keeps the partial quartet
			body.appendBytes(line.toArray());
			line.clear();
		}
		data = body.toArray();
		return armored;
	}

	private void take(ByteOutputBuffer body)
	{
		String text = new String(line.toArray(), StandardCharsets.ISO_8859_1).trim();
		line.clear();
		if (!inside && !done && text.startsWith("-----BEGIN "))
			inside = true;
		else if (inside && text.startsWith("-----END "))
		{
			inside = false;
			done = true;
		}
		else if (inside && !text.contains(":"))
		{
			body.appendBytes(text.getBytes(StandardCharsets.ISO_8859_1));
			inBody |= text.length() > 0;
		}
	}

	public byte[] getData()
	{
		return data;
	}

	public int getOffset()
	{
		return 0;
	}

	public int getLength()
	{
		return data.length;
	}

	/** Armored data is base64. */
	public boolean isBase64()
	{
		return inside || done;
	}
}
