package ZenteVan;

import java.util.List;

/**
 * One name=value parameter of a request URL's query.
 */
class QueryParam
{
	private final String name;
	private final String value;

	public QueryParam(String name, String value)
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

	/** The query part of a URL: "?" (when withMark) and the URL-encoded name=value pairs joined by "&". */
	static String toQueryString(List<QueryParam> params, boolean withMark)
	{
		StringBuilder sb = new StringBuilder();
		for (QueryParam p : params)
		{
			sb.append(sb.length() == 0 ? (withMark ? "?" : "") : "&");
			sb.append(StringUtil.urlEncode(p.name)).append('=').append(StringUtil.urlEncode(p.value));
		}
		return sb.toString();
	}
}
