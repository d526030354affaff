package ZenteVan;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 DER/BER reader: reads the elements of an encoding one after the other, entering and
 * leaving constructed ones (definite or indefinite length). Values are read whole, tag and length
 * included; a wrong tag or data that ends early throws a DriverException.
 */
class AsnReader
{
	private final byte[] data;
	private int pos;
	private int mark;
	// end offsets of the elements entered; -1 for an indefinite length
	private int[] ends = new int[8];
	private int depth = 0;

	public AsnReader(byte[] data)
	{
		this(data, 0);
	}

	public AsnReader(byte[] data, int index)
	{
		this.data = (data == null) ? SystemConstants.EMPTY_BYTES : data;
		this.pos = index;
		this.mark = index;
	}

	public int getPosition()
	{
		return pos;
	}

	// ------------------------------------------------------------ position

	/** Whether the element entered last (or the whole data) has elements left. */
	public boolean hasMore()
	{
		if (depth > 0 && ends[depth - 1] < 0)
			return pos < data.length && !isEndOfContents();
		return pos < (depth == 0 ? data.length : ends[depth - 1]);
	}

	public boolean hasNext()
	{
		return hasMore();
	}

	public boolean hasMoreElements()
	{
		return hasMore();
	}

	/** Whether the next two bytes are the end-of-contents marker of an indefinite length. */
	public boolean isEndOfContents()
	{
		return pos + 1 < data.length && data[pos] == 0 && data[pos + 1] == 0;
	}

	/** The first tag byte of the next element, or -1 when none is left. */
	public int peekTag()
	{
		return hasMore() ? data[pos] & 0xFF : -1;
	}

	public int readTag()
	{
		return peekTag();
	}

	/** Reads the tag and length of the next element and returns the length (-1 if indefinite). */
	public int readLength()
	{
		return readHeader(-1);
	}

	public void markPosition()
	{
		mark = pos;
	}

	/** The bytes read since the last markPosition. */
	public byte[] readMarked()
	{
		return copy(mark, pos);
	}

	// ------------------------------------------------------------ constructed elements

	public void beginSequence()
	{
		enterTag(0x30);
	}

	public void beginSequence(int tag)
	{
		enterTag(tag);
	}

	public void enterSequence()
	{
		enterTag(0x30);
	}

	public void enterSequence(int tag)
	{
		enterTag(tag);
	}

	public void beginSet()
	{
		enterTag(0x31);
	}

	public void beginConstructed(int tag)
	{
		enterTag(tag);
	}

	public void beginElement(int tag)
	{
		enterTag(tag);
	}

	public void expectTag(int tag)
	{
		enterTag(tag);
	}

	public void beginList()
	{
		enterTag(0x30);
	}

	public void enter()
	{
		enterTag(0x30);
	}

	/** Enters the next element, which must have the given tag (-1: any), to read what it contains. */
	public void enterTag(int tag)
	{
		push(readHeader(tag));
	}

	private void push(int len)
	{
		if (depth == ends.length)
		{
			int[] grown = new int[depth * 2];
			System.arraycopy(ends, 0, grown, 0, depth);
			ends = grown;
		}
		ends[depth++] = (len < 0) ? -1 : pos + len;
	}

	/** Leaves the element entered last, skipping what was not read of it. */
	public void exitTag()
	{
		if (depth == 0)
			throw new DriverException(446, "ASN.1 reader: no element to leave.");
		int end = ends[--depth];
		if (end >= 0)
		{
			pos = end;
		}
		else
		{
			depth++;
			while (hasMore())
				skipElement();
			depth--;
			if (!isEndOfContents())
				throw new DriverException(447, "No more data.");
			pos += 2;
		}
	}

	public void endSequence()
	{
		exitTag();
	}

	public void exitSequence()
	{
		exitTag();
	}

	public void endSet()
	{
		exitTag();
	}

	public void endConstructed()
	{
		exitTag();
	}

	public void endElement()
	{
		exitTag();
	}

	public void endTagged()
	{
		exitTag();
	}

	public void endList()
	{
		exitTag();
	}

	// ------------------------------------------------------------ values

	public String readOid()
	{
		byte[] v = readValue(6);
		StringBuilder sb = new StringBuilder();
		BigInteger arc = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < v.length; i++)
		{
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(v[i] & 0x7F));
			if ((v[i] & 0x80) != 0)
				continue;
			if (first)
			{
				int top = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(top).append('.').append(arc.subtract(BigInteger.valueOf(top * 40L)));
				first = false;
			}
			else
			{
				sb.append('.').append(arc);
			}
			arc = BigInteger.ZERO;
		}
		return sb.toString();
	}

	public void readNull()
	{
		readValue(5);
	}

	public boolean readBoolean()
	{
		byte[] v = readValue(1);
		return v.length > 0 && v[0] != 0;
	}

	/** An INTEGER (or ENUMERATED) as an int. */
	public int readInt()
	{
		byte[] v = readValue(-1);
		return v.length == 0 ? 0 : new BigInteger(v).intValue();
	}

	public int readInteger()
	{
		return readInt();
	}

	/** The content octets of an INTEGER, as encoded (two's complement). */
	public byte[] readIntegerBytes()
	{
		return readValue(-1);
	}

	/** A BIT STRING without its unused-bits octet. */
	public byte[] readBitString()
	{
		byte[] v = readValue(-1);
		return v.length == 0 ? v : copyOf(v, 1, v.length);
	}

	/** The content octets of the next element, whatever its tag (constructed strings joined). */
	public byte[] readOctetString()
	{
		return readValue(-1);
	}

	public byte[] readOctets()
	{
		return readValue(-1);
	}

	public byte[] readBytes()
	{
		return readValue(-1);
	}

	/** The next element as text, decoded by its string type (an OBJECT IDENTIFIER in dotted form). */
	public String readString()
	{
		int tag = peekTag() & 0x1F;
		if (tag == 6)
			return readOid();
		byte[] v = readValue(-1);
		switch (tag)
		{
			case 12:
				return new String(v, StandardCharsets.UTF_8);
			case 30:
				return new String(v, StandardCharsets.UTF_16BE);
			case 28:
				return new String(v, java.nio.charset.Charset.forName("UTF-32BE"));
			default:
				return new String(v, StandardCharsets.ISO_8859_1);
		}
	}

	public String readText()
	{
		return readString();
	}

	public String readGeneralizedTime()
	{
		return new String(readValue(-1), StandardCharsets.US_ASCII);
	}

	public String readUtf8()
	{
		return new String(readValue(-1), StandardCharsets.UTF_8);
	}

	public String readIA5()
	{
		return new String(readValue(-1), StandardCharsets.US_ASCII);
	}

	public String readBmp()
	{
		return new String(readValue(-1), StandardCharsets.UTF_16BE);
	}

	public String readT61()
	{
		return new String(readValue(-1), StandardCharsets.ISO_8859_1);
	}

	/** The whole encoding (tag, length and content) of the next element. */
	public byte[] readRawElement()
	{
		int start = pos;
		skipElement();
		return copy(start, pos);
	}

	// ------------------------------------------------------------ internals

	private void skipElement()
	{
		int len = readHeader(-1);
		if (len >= 0)
		{
			pos += len;
			return;
		}
		while (!isEndOfContents())
		{
			if (pos >= data.length)
				throw new DriverException(447, "No more data.");
			skipElement();
		}
		pos += 2;
	}

	/** Reads a header, checking the tag unless it is -1; leaves pos at the content. */
	private int readHeader(int expectedTag)
	{
		if (!hasMore())
			throw new DriverException(447, "No more data.");
		int tag = data[pos] & 0xFF;
		if (expectedTag >= 0 && tag != expectedTag)
			throw new DriverException(446, "ASN.1 parse failed: tag " + expectedTag + " expected, " + tag + " found.");
		int p = pos + 1;
		if ((tag & 0x1F) == 0x1F)
		{
			while (p < data.length && (data[p] & 0x80) != 0)
				p++;
			p++;
		}
		if (p >= data.length)
			throw new DriverException(447, "No more data.");
		int b = data[p++] & 0xFF;
		int len;
		if (b < 0x80)
		{
			len = b;
		}
		else if (b == 0x80)
		{
			if ((tag & 0x20) == 0)
				throw new DriverException(446, "ASN.1 parse failed: indefinite length on a primitive element.");
			len = -1;
		}
		else
		{
			int n = b & 0x7F;
			if (n > 4 || p + n > data.length)
				throw new DriverException(446, "ASN.1 parse failed: bad length.");
			len = 0;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (data[p++] & 0xFF);
			if (len < 0)
				throw new DriverException(446, "ASN.1 parse failed: bad length.");
		}
		if (len >= 0 && p + len > data.length)
			throw new DriverException(447, "No more data.");
		pos = p;
		return len;
	}

	/** Reads an element's content; a constructed string (BER) gives its parts joined. */
	private byte[] readValue(int expectedTag)
	{
		int tag = hasMore() ? data[pos] & 0xFF : 0;
		int len = readHeader(expectedTag);
		int start = pos;
		if ((tag & 0x20) == 0)
		{
			pos += len;
			return copy(start, pos);
		}
		push(len);
		if ((tag & 0xC0) == 0 && (tag & 0x1F) != 16 && (tag & 0x1F) != 17)
		{
			ByteOutputBuffer joined = new ByteOutputBuffer();
			while (hasMore())
				joined.appendBytes(readValue(-1));
			exitTag();
			return joined.toArray();
		}
		while (hasMore())
			skipElement();
		int end = pos;
		exitTag();
		return copy(start, end);
	}

	private byte[] copy(int from, int to)
	{
		return copyOf(data, from, to);
	}

	private static byte[] copyOf(byte[] src, int from, int to)
	{
		byte[] out = new byte[Math.max(0, to - from)];
		System.arraycopy(src, from, out, 0, out.length);
		return out;
	}
}
