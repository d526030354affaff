package ZenteVan;

/**
 * A header of a MIME part: its name and its (unfolded) value.
 */
public class MimeHeader
{
	private final String name;
	private final String value;

	public MimeHeader(String name, String value)
	{
		this.name = name == null ? "" : name.trim();
		this.value = value == null ? "" : value.trim();
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	/** Whether the header has this name (case does not matter). */
	public boolean hasName(String other)
	{
		return name.equalsIgnoreCase(other);
	}

	/** The header line, "Name: value". */
	@Override
	public String toString()
	{
		return name + ": " + value;
	}
}
