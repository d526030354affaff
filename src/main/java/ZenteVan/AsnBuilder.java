package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * ASN.1 DER writer: writes elements one after the other; a constructed element is begun, filled
 * and ended, and gets its length when it ends. getEncoded returns what was written.
 */
class AsnBuilder
{
	private ByteArrayOutputStream[] parts = new ByteArrayOutputStream[8];
	private int[] tags = new int[8];
	private int depth = 0;

	public AsnBuilder()
	{
		parts[0] = new ByteArrayOutputStream();
	}

	/** Whether every character may go in a PrintableString. */
	public static boolean isPrintable(String value)
	{
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || " '()+,-./:=?".indexOf(c) >= 0))
				return false;
		}
		return true;
	}

	/** The DER encoding of a tag, a length and the content. */
	public static byte[] encode(int tag, byte[] content)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 6);
		out.write(tag);
		int len = content.length;
		if (len < 0x80)
		{
			out.write(len);
		}
		else
		{
			int n = (len > 0xFFFFFF) ? 4 : (len > 0xFFFF) ? 3 : (len > 0xFF) ? 2 : 1;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--)
				out.write(len >>> (8 * i));
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}

	// ------------------------------------------------------------ constructed elements

	/** Begins a constructed element with the given tag. */
	public void beginTag(int tag)
	{
		if (++depth == parts.length)
		{
			ByteArrayOutputStream[] p = new ByteArrayOutputStream[depth * 2];
			int[] t = new int[depth * 2];
			System.arraycopy(parts, 0, p, 0, depth);
			System.arraycopy(tags, 0, t, 0, depth);
			parts = p;
			tags = t;
		}
		parts[depth] = new ByteArrayOutputStream();
		tags[depth] = tag;
	}

	/** Ends the element begun last, writing it with its length. */
	public void endTag()
	{
		if (depth == 0)
			throw new DriverException(445, "ASN.1 writer: no element to end.");
		byte[] content = parts[depth].toByteArray();
		int tag = tags[depth];
		parts[depth--] = null;
		writeContent(encode(tag, content));
	}

	public void beginSequence()
	{
		beginTag(0x30);
	}

	public void startSequence()
	{
		beginTag(0x30);
	}

	public void endSequence()
	{
		endTag();
	}

	public void startSet()
	{
		beginTag(0x31);
	}

	public void endSet()
	{
		endTag();
	}

	// ------------------------------------------------------------ values

	/** Writes bytes that are already encoded. */
	public void writeContent(byte[] encoded)
	{
		parts[depth].write(encoded, 0, encoded.length);
	}

	/** Writes a primitive element with the given tag and content. */
	public void writePrimitive(int tag, byte[] content)
	{
		writeContent(encode(tag, content == null ? SystemConstants.EMPTY_BYTES : content));
	}

	public void writeTagged(int tag, byte[] content)
	{
		writePrimitive(tag, content);
	}

	public void writeNull()
	{
		writePrimitive(5, SystemConstants.EMPTY_BYTES);
	}

	public void writeInteger(int value)
	{
		writePrimitive(2, BigInteger.valueOf(value).toByteArray());
	}

	public void writeOctetString(byte[] value)
	{
		writePrimitive(4, value);
	}

	public void writeOctetStringText(String value)
	{
		writePrimitive(4, value.getBytes(StandardCharsets.UTF_8));
	}

	public void writeBitString(byte[] value)
	{
		byte[] content = new byte[value.length + 1];
		System.arraycopy(value, 0, content, 1, value.length);
		writePrimitive(3, content);
	}

	/** Writes an OBJECT IDENTIFIER given in dotted form. */
	public void writeOidText(String oid)
	{
		String[] arcs = oid.trim().split("\\.");
		if (arcs.length < 2)
			throw new DriverException(445, "Invalid object identifier: '" + oid + "'.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
			writeArc(out, first);
			for (int i = 2; i < arcs.length; i++)
				writeArc(out, new BigInteger(arcs[i]));
		}
		catch (NumberFormatException e)
		{
			throw new DriverException(445, "Invalid object identifier: '" + oid + "'.");
		}
		writePrimitive(6, out.toByteArray());
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger arc)
	{
		if (arc.signum() < 0)
			throw new NumberFormatException();
		int n = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int i = n - 1; i >= 0; i--)
		{
			int b = arc.shiftRight(7 * i).intValue() & 0x7F;
			out.write(i > 0 ? b | 0x80 : b);
		}
	}

	public void writeUtf8String(String value)
	{
		writePrimitive(12, value.getBytes(StandardCharsets.UTF_8));
	}

	public void writePrintableString(String value)
	{
		writePrimitive(19, value.getBytes(StandardCharsets.US_ASCII));
	}

	public void writeT61String(String value)
	{
		writePrimitive(20, value.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void writeIA5String(String value)
	{
		writePrimitive(22, value.getBytes(StandardCharsets.US_ASCII));
	}

	public void writeBmpString(String value)
	{
		writePrimitive(30, value.getBytes(StandardCharsets.UTF_16BE));
	}

	/** What was written so far (the elements ended). */
	public byte[] getEncoded()
	{
		return parts[0].toByteArray();
	}
}
