package ZenteVan;

/**
 * One parameter of a JOSE header (JwsHeader): its name, its value and how the value is written
 * (JsonObjectWriter.RAW: JSON as it is, JsonObjectWriter.STRING: a JSON string).
 */
public class HeaderParam
{
	private String name;
	private String value;
	private int flags;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public int getFlags()
	{
		return flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}
}
