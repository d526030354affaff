package ZenteVan;

import java.util.Hashtable;

/**
 * ASN.1 element codec. decode(data, pos) takes what data holds from pos and returns where it
 * stopped; called again with the bytes that follow (a stream in pieces), it goes on, until
 * complete. It reads the tag and length, then decodeBody the content, which ends with
 * decodeEnd (the end-of-contents octets of an indefinite length, or what is left of a definite
 * one). encode writes the element to an AsnWriter. This base is the generic element: any
 * content, kept in bytes. A tag of -1 (or an untagged codec) takes the tag it finds.
 */
class BlockCipher2
{
	/** X.500 attribute types by OID, with the keywords of their distinguished names. */
	public static final Hashtable keywords = new Hashtable();

	static
	{
		keywords.put("2.5.4.3", "CN");
		keywords.put("2.5.4.4", "SN");
		keywords.put("2.5.4.5", "SERIALNUMBER");
		keywords.put("2.5.4.6", "C");
		keywords.put("2.5.4.7", "L");
		keywords.put("2.5.4.8", "S");
		keywords.put("2.5.4.9", "STREET");
		keywords.put("2.5.4.10", "O");
		keywords.put("2.5.4.11", "OU");
		keywords.put("2.5.4.12", "T");
		keywords.put("2.5.4.17", "PostalCode");
		keywords.put("2.5.4.42", "G");
		keywords.put("2.5.4.43", "I");
		keywords.put("1.2.840.113549.1.9.1", "E");
		keywords.put("0.9.2342.19200300.100.1.1", "UID");
		keywords.put("0.9.2342.19200300.100.1.25", "DC");
	}

	public int tag = -1;
	public int length = 0;
	public int headerLength = 0;
	public boolean indefiniteLength = false;
	public boolean complete = false;
	/** The content octets of a generic element. */
	public byte[] bytes = SystemConstants.EMPTY_BYTES;

	protected boolean present = true;
	protected boolean required = true;
	protected boolean tagged = true;

	private boolean headerRead = false;
	private int consumed = 0;
	private int callStart = 0;
	private BlockCipher2 nested = null;
	private ByteOutputBuffer collected = null;

	public void setTag(int tag)
	{
		this.tag = tag;
	}

	public int getTag()
	{
		return tag;
	}

	public void setPresent(boolean present)
	{
		this.present = present;
	}

	public boolean isPresent()
	{
		return present;
	}

	public void setEnabled(boolean present)
	{
		this.present = present;
	}

	public boolean isEnabled()
	{
		return present;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public boolean isRequired()
	{
		return required;
	}

	/** An untagged codec takes whatever tag it finds. */
	public void setTagged(boolean tagged)
	{
		this.tagged = tagged;
	}

	/** The byte at offset (the tag of the element there), or -1 past the end. */
	public int peekTag(byte[] data, int offset)
	{
		return (offset >= 0 && offset < data.length) ? data[offset] & 0xFF : -1;
	}

	// ------------------------------------------------------------ decoding

	/** Decodes a whole encoding; it must hold the complete element. */
	public int decode(byte[] data)
	{
		int end = decode(data, 0);
		finish();
		return end;
	}

	public int decode(byte[] data, int pos)
	{
		if (complete)
			return pos;
		if (!headerRead)
		{
			int p = readHeader(data, pos);
			if (p < 0)
				return pos;
			pos = p;
			headerRead = true;
		}
		callStart = pos;
		int end = decodeBody(data, pos);
		consumed = contentRead(end);
		callStart = end;
		return end;
	}

	public int parse(byte[] data, int pos)
	{
		return decode(data, pos);
	}

	/** Content bytes taken so far, up to pos in this call. */
	protected int contentRead(int pos)
	{
		return consumed + (pos - callStart);
	}

	/** Decodes the content; this generic one keeps it in bytes. */
	protected int decodeBody(byte[] data, int pos)
	{
		if (collected == null)
			collected = new ByteOutputBuffer();
		if (!indefiniteLength)
		{
			int n = Math.min(length - contentRead(pos), data.length - pos);
			collected.appendBytes(data, pos, pos + n);
			pos += n;
			return decodeEnd(data, pos);
		}
		while (true)
		{
			if (nested == null)
			{
				if (pos + 1 >= data.length)
					return pos;
				if (data[pos] == 0 && data[pos + 1] == 0)
					return decodeEnd(data, pos);
				nested = new BlockCipher2();
			}
			int p = nested.decode(data, pos);
			collected.appendBytes(data, pos, p);
			pos = p;
			if (!nested.complete)
				return pos;
			nested = null;
		}
	}

	/** Ends the content: skips what is left of a definite length, or reads the end-of-contents octets. */
	protected int decodeEnd(byte[] data, int pos)
	{
		if (indefiniteLength)
		{
			if (pos + 1 >= data.length || data[pos] != 0 || data[pos + 1] != 0)
				return pos;
			pos += 2;
		}
		else
		{
			int left = length - contentRead(pos);
			int n = Math.min(left, data.length - pos);
			if (n > 0 && collected != null)
				collected.appendBytes(data, pos, pos + n);
			pos += Math.max(0, n);
			// keep the count of what parts read outside decodeBody (an explicit tag's content)
			consumed = contentRead(pos);
			callStart = pos;
			if (left > n)
				return pos;
		}
		if (collected != null)
			bytes = collected.toArray();
		complete = true;
		return pos;
	}

	/** Reads the tag and length octets; -1 if data does not hold them all yet. */
	private int readHeader(byte[] data, int pos)
	{
		int p = pos;
		if (p >= data.length)
			return -1;
		int found = data[p++] & 0xFF;
		if ((found & 0x1F) == 0x1F)
		{
			while (p < data.length && (data[p] & 0x80) != 0)
				p++;
			p++;
		}
		if (p >= data.length)
			return -1;
		int b = data[p++] & 0xFF;
		int len = 0;
		boolean indefinite = false;
		if (b == 0x80)
			indefinite = true;
		else if (b < 0x80)
			len = b;
		else
		{
			int n = b & 0x7F;
			if (n > 4)
				throw new As3Exception(222, "ASN.1 length too long.");
			if (p + n > data.length)
				return -1;
			for (int i = 0; i < n; i++)
				len = (len << 8) | (data[p++] & 0xFF);
		}
		if (tagged && tag >= 0 && found != tag)
			throw new As3Exception(222, "Unexpected ASN.1 tag " + found + " (" + tag + " expected).");
		tag = found;
		length = len;
		indefiniteLength = indefinite;
		headerLength = p - pos;
		return p;
	}

	/** Throws unless the element was decoded completely. */
	public void finish()
	{
		if (!complete)
			throw new As3Exception(447, "No more data: the ASN.1 element is incomplete.");
	}

	// ------------------------------------------------------------ encoding

	public void encode(AsnWriter writer)
	{
		if (tag < 0)
			throw new As3Exception(222, "The ASN.1 element has no tag.");
		writer.write(AsnBuilder.encode(tag, bytes));
	}

	public void writeTo(AsnWriter writer)
	{
		encode(writer);
	}

	public byte[] getEncoded()
	{
		AsnWriter writer = new AsnWriter();
		encode(writer);
		return writer.toByteArray();
	}
}
