package ZenteVan;

/**
 * A field handed to a component by its wrapper: a line of text, raw bytes, or a typed record of
 * up to four strings (a cookie, a header, a DNS record, a port forward, a store entry...).
 * values holds the strings in the order given.
 */
public class HeaderField
{
	public final int type;
	public final String[] values;
	public final byte[] data;

	public HeaderField(String text)
	{
		this(0, new String[] { text }, null);
	}

	public HeaderField(byte[] data)
	{
		this(0, new String[0], data);
	}

	public HeaderField(int type, String first, String second, String third)
	{
		this(type, new String[] { first, second, third }, null);
	}

	public HeaderField(int type, String first, String second, String third, String fourth)
	{
		this(type, new String[] { first, second, third, fourth }, null);
	}

	private HeaderField(int type, String[] values, byte[] data)
	{
		this.type = type;
		this.values = values;
		this.data = data;
	}

}
