package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An AMQP 1.0 typed value (the type system of the protocol, section 1.6): a primitive (null,
 * boolean, the integer types, timestamp, uuid, binary, string, symbol) held as its format code
 * and the bytes of its value, or a compound (list or map) held as its format code and elements,
 * each possibly described by a descriptor (the performatives and sections are described lists,
 * e.g. 0x10 open, 0x70 header). encode writes the value as the protocol does; decode reads one.
 * Fields of a list are set and read by index; a field not set is null.
 */
class BaseFormat
{
	private int code = 0x40;
	private byte[] data = new byte[0];
	private BaseFormat descriptor = null;
	private final ArrayList<BaseFormat> elements = new ArrayList<BaseFormat>();

	// ------------------------------------------------------------ shape

	/** The format code (the constructor byte, 0x40 null ... 0xC0 list8, 0xC1 map8...). */
	public int getKind()
	{
		return code;
	}

	/** Sets the format code. */
	public void setFlags(int formatCode)
	{
		code = formatCode;
	}

	public void setFormatCode(int formatCode)
	{
		setFlags(formatCode);
	}

	public BaseFormat getDescriptor()
	{
		return descriptor;
	}

	public void setDescriptor(BaseFormat value)
	{
		descriptor = value;
	}

	private boolean isCompound()
	{
		return code == 0x45 || code == 0xC0 || code == 0xD0 || code == 0xC1 || code == 0xD1;
	}

	private boolean isNull(BaseFormat f)
	{
		return f == null || f.code == 0x40;
	}

	// ------------------------------------------------------------ fields

	/** Sets the field at the index (null clears it); fields before it that are not set are null. */
	public void setField(BaseFormat value, int index)
	{
		while (elements.size() <= index)
			elements.add(null);
		elements.set(index, value);
	}

	public void setItem(BaseFormat value, int index)
	{
		setField(value, index);
	}

	public void setChild(BaseFormat value, int index)
	{
		setField(value, index);
	}

	public void setElement(BaseFormat value, int index)
	{
		setField(value, index);
	}

	/** The field at the index, or null. */
	public BaseFormat getField(int index)
	{
		return index >= 0 && index < elements.size() ? elements.get(index) : null;
	}

	public BaseFormat getItem(int index)
	{
		return getField(index);
	}

	public BaseFormat getChild(int index)
	{
		return getField(index);
	}

	/** Whether the field is set to a value other than null. */
	public boolean hasField(int index)
	{
		return !isNull(getField(index));
	}

	/** Makes this value a copy of the other (shape, value and fields; the fields are shared). */
	public void copyFrom(BaseFormat other)
	{
		code = other.code;
		data = other.data.clone();
		descriptor = other.descriptor;
		elements.clear();
		elements.addAll(other.elements);
	}

	// ------------------------------------------------------------ values made

	private static BaseFormat primitive(int code, byte[] data)
	{
		BaseFormat f = new BaseFormat();
		f.code = code;
		f.data = data;
		return f;
	}

	private static byte[] bigEndian(long v, int size)
	{
		byte[] b = new byte[size];
		for (int i = size - 1; i >= 0; i--, v >>>= 8)
			b[i] = (byte) v;
		return b;
	}

	public static BaseFormat encodeBoolean(boolean value)
	{
		return primitive(value ? 0x41 : 0x42, new byte[0]);
	}

	/** A ubyte. */
	public static BaseFormat encodeInt(int value)
	{
		return primitive(0x50, bigEndian(value, 1));
	}

	/** A ushort. */
	public static BaseFormat fromInt(int value)
	{
		return primitive(0x60, bigEndian(value, 2));
	}

	/** A uint, in its shortest form. */
	public static BaseFormat encodeLong(long value)
	{
		if (value == 0)
			return primitive(0x43, new byte[0]);
		if (value > 0 && value < 256)
			return primitive(0x52, bigEndian(value, 1));
		return primitive(0x70, bigEndian(value, 4));
	}

	public static BaseFormat createLong(long value)
	{
		return encodeLong(value);
	}

	/** A ulong, in its shortest form (descriptors are ulongs). */
	public static BaseFormat ulongValue(long value)
	{
		if (value == 0)
			return primitive(0x44, new byte[0]);
		if (value > 0 && value < 256)
			return primitive(0x53, bigEndian(value, 1));
		return primitive(0x80, bigEndian(value, 8));
	}

	/** A string (str8, or str32 past 255 bytes). */
	public static BaseFormat stringValue(String value)
	{
		byte[] b = value.getBytes(StandardCharsets.UTF_8);
		return primitive(b.length > 255 ? 0xB1 : 0xA1, b);
	}

	/** A symbol (sym8, or sym32 past 255 bytes). */
	public static BaseFormat symbolValue(String value)
	{
		byte[] b = value.getBytes(StandardCharsets.US_ASCII);
		return primitive(b.length > 255 ? 0xB3 : 0xA3, b);
	}

	// ------------------------------------------------------------ values read

	/** The number held by an integer value (a ulong past 2^63 comes back negative). */
	private static long number(BaseFormat f)
	{
		switch (f.code)
		{
		case 0x43:
		case 0x44:
			return 0;
		case 0x51:
		case 0x54:
		case 0x55:
		case 0x61:
		case 0x71:
		case 0x81:
		case 0x83:
			long signed = 0;
			for (int i = 0; i < f.data.length; i++)
				signed = (signed << 8) | (f.data[i] & 0xff);
			int bits = 64 - 8 * f.data.length;
			return (signed << bits) >> bits;
		case 0x50:
		case 0x52:
		case 0x53:
		case 0x60:
		case 0x70:
		case 0x80:
			long unsigned = 0;
			for (int i = 0; i < f.data.length; i++)
				unsigned = (unsigned << 8) | (f.data[i] & 0xff);
			return unsigned;
		default:
			throw new As3Exception(601, "The value (format 0x" + Integer.toHexString(f.code) + ") is not a number.");
		}
	}

	public static long asLong(BaseFormat f, long def)
	{
		return f == null || f.code == 0x40 ? def : number(f);
	}

	public static long toLong(BaseFormat f, long def)
	{
		return asLong(f, def);
	}

	public static int asInt(BaseFormat f, int def)
	{
		return (int) asLong(f, def);
	}

	public static int asInt(BaseFormat f)
	{
		return asInt(f, 0);
	}

	public static boolean asBoolean(BaseFormat f, boolean def)
	{
		if (f == null || f.code == 0x40)
			return def;
		if (f.code == 0x56)
			return f.data.length > 0 && f.data[0] != 0;
		if (f.code != 0x41 && f.code != 0x42)
			throw new As3Exception(601, "The value (format 0x" + Integer.toHexString(f.code) + ") is not a boolean.");
		return f.code == 0x41;
	}

	/** The text of a value: a string or symbol as it is, another value in its text form. */
	public static String asString(BaseFormat f, String def)
	{
		return f == null || f.code == 0x40 ? def : f.toText(false);
	}

	/** The entries of a map value, keys and values in their text form. */
	public static Hashtable toHashtable(BaseFormat f)
	{
		Hashtable table = new Hashtable();
		if (f == null || f.code == 0x40)
			return table;
		for (int i = 0; i + 1 < f.elements.size(); i += 2)
		{
			BaseFormat k = f.elements.get(i);
			BaseFormat v = f.elements.get(i + 1);
			table.put(asString(k, ""), asString(v, ""));
		}
		return table;
	}

	/** The string of a string or symbol value. */
	public String toRawText()
	{
		if (code != 0xA1 && code != 0xB1 && code != 0xA3 && code != 0xB3)
			throw new As3Exception(601, "The value (format 0x" + Integer.toHexString(code) + ") is not a string.");
		return new String(data, code == 0xA3 || code == 0xB3 ? StandardCharsets.US_ASCII : StandardCharsets.UTF_8);
	}

	/**
	 * The text form of the value: strings and symbols as they are, numbers in decimal, booleans
	 * true/false, binary in hex, a uuid in hex (formatted: 8-4-4-4-12 with dashes), a timestamp in
	 * milliseconds, a list or map between brackets.
	 */
	public String toText(boolean formatted)
	{
		switch (code)
		{
		case 0x40:
			return "null";
		case 0x41:
		case 0x42:
		case 0x56:
			return String.valueOf(asBoolean(this, false));
		case 0xA1:
		case 0xB1:
		case 0xA3:
		case 0xB3:
			return toRawText();
		case 0x80:
			return Long.toUnsignedString(number(this));
		case 0x98:
		case 0xA0:
		case 0xB0:
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < data.length; i++)
			{
				if (formatted && code == 0x98 && (i == 4 || i == 6 || i == 8 || i == 10))
					hex.append('-');
				hex.append(String.format("%02x", data[i] & 0xff));
			}
			return hex.toString();
		default:
			if (isCompound())
			{
				StringBuilder sb = new StringBuilder(code == 0xC1 || code == 0xD1 ? "{" : "[");
				for (int i = 0; i < elements.size(); i++)
				{
					if (i > 0)
						sb.append(code == 0xC1 || code == 0xD1 ? (i % 2 == 1 ? "=" : ", ") : ", ");
					sb.append(asString(elements.get(i), "null"));
				}
				return sb.append(code == 0xC1 || code == 0xD1 ? "}" : "]").toString();
			}
			return String.valueOf(number(this));
		}
	}

	// ------------------------------------------------------------ encoding

	/** The encoded elements of a list or map (what follows its size and count). */
	public byte[] getBody()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int last = elements.size();
		// trailing fields not set are left out of a list
		if (code != 0xC1 && code != 0xD1)
			while (last > 0 && isNull(elements.get(last - 1)))
				last--;
		for (int i = 0; i < last; i++)
		{
			BaseFormat e = elements.get(i);
			byte[] b = e == null ? new byte[] { 0x40 } : e.encode();
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	private int countOf()
	{
		int last = elements.size();
		if (code != 0xC1 && code != 0xD1)
			while (last > 0 && isNull(elements.get(last - 1)))
				last--;
		return last;
	}

	/** The value as the protocol writes it: descriptor (if any), format code and value. */
	public byte[] encode()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (descriptor != null)
		{
			out.write(0x00);
			byte[] d = descriptor.encode();
			out.write(d, 0, d.length);
		}
		int c = code;
		if (isCompound())
		{
			byte[] body = getBody();
			int count = countOf();
			if (c == 0x45 && count > 0)
				c = 0xC0;
			if (c == 0xC0 && body.length + 1 > 255)
				c = 0xD0;
			if (c == 0xC1 && body.length + 1 > 255)
				c = 0xD1;
			out.write(c);
			if (c == 0xC0 || c == 0xC1)
			{
				out.write(body.length + 1);
				out.write(count);
			}
			else if (c == 0xD0 || c == 0xD1)
			{
				out.write(bigEndian(body.length + 4, 4), 0, 4);
				out.write(bigEndian(count, 4), 0, 4);
			}
			out.write(body, 0, body.length);
			return out.toByteArray();
		}
		out.write(c);
		if ((c & 0xF0) == 0xA0)
			out.write(data.length);
		else if ((c & 0xF0) == 0xB0)
			out.write(bigEndian(data.length, 4), 0, 4);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	/** Reads the value at pos[0] of the data, moving pos[0] past it. */
	public static BaseFormat decode(byte[] in, int[] pos)
	{
		try
		{
			BaseFormat descriptor = null;
			if (in[pos[0]] == 0x00)
			{
				pos[0]++;
				descriptor = decode(in, pos);
			}
			int c = in[pos[0]++] & 0xff;
			BaseFormat f = new BaseFormat();
			f.code = c;
			f.descriptor = descriptor;
			int width;
			switch (c >> 4)
			{
			case 0x4:
				width = 0;
				break;
			case 0x5:
				width = 1;
				break;
			case 0x6:
				width = 2;
				break;
			case 0x7:
				width = 4;
				break;
			case 0x8:
				width = 8;
				break;
			case 0x9:
				width = 16;
				break;
			case 0xA:
				width = in[pos[0]++] & 0xff;
				break;
			case 0xB:
				width = (int) readUnsigned(in, pos, 4);
				break;
			case 0xC:
			case 0xD:
				int sizeWidth = (c >> 4) == 0xC ? 1 : 4;
				readUnsigned(in, pos, sizeWidth);
				long count = readUnsigned(in, pos, sizeWidth);
				for (long i = 0; i < count; i++)
					f.elements.add(decode(in, pos));
				return f;
			default:
				throw new As3Exception(601, "Malformed data: format code 0x" + Integer.toHexString(c) + ".");
			}
			f.data = new byte[width];
			System.arraycopy(in, pos[0], f.data, 0, width);
			pos[0] += width;
			return f;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			throw new As3Exception(601, "Malformed data.");
		}
	}

	private static long readUnsigned(byte[] in, int[] pos, int width)
	{
		long v = 0;
		for (int i = 0; i < width; i++)
			v = (v << 8) | (in[pos[0]++] & 0xff);
		return v;
	}
}
