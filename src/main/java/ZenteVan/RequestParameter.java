package ZenteVan;

/**
 * A name and value of a request's query string (ConnectionStringParser.toQueryString).
 */
public class RequestParameter
{
	private final String name;
	private final String value;

	public RequestParameter(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
