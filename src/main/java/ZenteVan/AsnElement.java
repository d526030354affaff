package ZenteVan;

import java.util.Vector;

/**
 * One ASN.1 element kept whole: its tag and its encoding (content holds all of it, tag and length
 * included). Read from an AsnReader, or made from bytes and opened as a tree: readSequence parses
 * the parts of a constructed element one level down, readAll all the way.
 */
class AsnElement
{
	public int tag = 0;
	public byte[] content = SystemConstants.EMPTY_BYTES;
	private Vector<AsnElement> parts = null;

	public AsnElement()
	{
	}

	public AsnElement(byte[] encoded)
	{
		this.content = (encoded == null) ? SystemConstants.EMPTY_BYTES : encoded;
		this.tag = content.length > 0 ? content[0] & 0xFF : 0;
	}

	/** Reads the next element of the reader. */
	public void readFrom(AsnReader reader)
	{
		tag = reader.peekTag();
		content = reader.readRawElement();
		parts = null;
	}

	/** Reads a SEQUENCE OF elements. */
	public static void readAll(AsnReader reader, Vector<AsnElement> elements)
	{
		readAll(reader, 0x30, elements);
	}

	/** Reads the elements inside the next element, which has the given tag. */
	public static void readAll(AsnReader reader, int tag, Vector<AsnElement> elements)
	{
		reader.enterTag(tag);
		while (reader.hasMore())
		{
			AsnElement e = new AsnElement();
			e.readFrom(reader);
			elements.add(e);
		}
		reader.exitTag();
	}

	/** Parses the parts of a constructed element (a primitive one has none). */
	public void readSequence()
	{
		parts = new Vector<AsnElement>();
		if ((tag & 0x20) == 0)
			return;
		AsnReader reader = new AsnReader(content);
		reader.enterTag(-1);
		while (reader.hasMore())
		{
			AsnElement e = new AsnElement();
			e.readFrom(reader);
			parts.add(e);
		}
		reader.exitTag();
	}

	/** Parses the parts at every level. */
	public void readAll()
	{
		readSequence();
		for (int i = 0; i < parts.size(); i++)
			parts.get(i).readAll();
	}

	public int count()
	{
		return parts == null ? 0 : parts.size();
	}

	public AsnElement get(int index)
	{
		if (parts == null || index >= parts.size())
			throw new DriverException(447, "No more data.");
		return parts.get(index);
	}

	public byte[] getEncoded()
	{
		return content;
	}

	/** The content octets. */
	public byte[] getValue()
	{
		return new AsnReader(content).readOctetString();
	}

	public int getInt()
	{
		return new AsnReader(content).readInt();
	}

	public String getOid()
	{
		return new AsnReader(content).readOid();
	}
}
