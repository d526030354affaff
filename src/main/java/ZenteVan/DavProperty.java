/*
 * Holds one property: namespace, name, flags, value, content type and language, set by the
 * constructor or the setters. The no-argument form gives namespace "DAV:", flags 0 and empty
 * strings.
 */
package ZenteVan;

public class DavProperty extends BaseDelimiterSet
{
	private String name;
	/**
	 * Only the constructor sets this field, because no setter exists for it.
	 */
	private int flags;
	private String value;
	private String contentType;
	private String namespace;
	private String language;

	public DavProperty()
	{
		this("DAV:", "", 0, "", "", "");
	}

	public DavProperty(String ns, String name, int flags, String value, String contentType, String language)
	{
		namespace = ns;
		this.name = name;
		this.flags = flags;
		this.value = value;
		this.contentType = contentType;
		this.language = language;
	}

	public void setLanguage(String l)
	{
		language = l;
	}

	public void setName(String n)
	{
		name = n;
	}

	public void setNamespace(String ns)
	{
		namespace = ns;
	}

	public void setValue(String str)
	{
		value = str;
	}

	public void setContentType(String ct)
	{
		contentType = ct;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// The superclass does the cloning, and this class adds nothing to it.
		return super.clone();
	}
}
