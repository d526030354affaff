package ZenteVan;

/**
 * The names a script keyword answers to: the bare keyword and its rsb:, api: and arc: forms.
 */
public class ElementDescriptor
{
	/** The prefixes of script keywords. */
	private static final String[] PREFIXES = { "rsb", "api", "arc" };

	private final String[] names;

	public ElementDescriptor(String... names)
	{
		this.names = names;
	}

	/** True when the keyword or tag name is one of this keyword's names (case-insensitive). */
	public boolean matches(String name)
	{
		if (name == null)
		{
			return false;
		}
		for (int i = 0; i < names.length; i++)
		{
			if (names[i].equalsIgnoreCase(name))
			{
				return true;
			}
		}
		return false;
	}

	/** The name under which the element was written in the script, e.g. "api:catch". */
	public String resolveName(ElementDef element)
	{
		String tag = element.getTagName();
		return tag == null || tag.length() == 0 ? names[0] : tag;
	}

	/** True when the tag is a script keyword, that is it has the rsb:, api: or arc: prefix. */
	public static boolean isKnownTag(String tagName)
	{
		if (tagName == null)
		{
			return false;
		}
		int colon = tagName.indexOf(':');
		if (colon <= 0)
		{
			return false;
		}
		String prefix = tagName.substring(0, colon);
		for (int i = 0; i < PREFIXES.length; i++)
		{
			if (PREFIXES[i].equalsIgnoreCase(prefix))
			{
				return true;
			}
		}
		return false;
	}
}
