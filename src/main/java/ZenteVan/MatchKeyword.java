package ZenteVan;

/**
 * rsb:match: runs its body when the value matches the pattern; type is glob (the default), regex or exact.
 */
public class MatchKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("match", "rsb:match", "api:match", "arc:match");

	private final TemplateString pattern;
	private final TemplateString value;
	private final String type;

	public MatchKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.pattern = required("pattern");
		this.value = required("value");
		String t = element.getAttribute("type");
		this.type = t == null ? "glob" : t.toLowerCase();
		if (!type.equals("glob") && !type.equals("regex") && !type.equals("exact"))
		{
			throw new ElementException(name, "The type must be one of glob, regex or exact.", element);
		}
	}

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		return matches(type, eval(pattern, context), eval(value, context));
	}

	/** True when the value matches the pattern of the type (glob, regex or exact). */
	static boolean matches(String type, String pattern, String value)
	{
		value = value == null ? "" : value;
		pattern = pattern == null ? "" : pattern;
		if (type.equals("regex"))
		{
			return java.util.regex.Pattern.compile(pattern).matcher(value).find();
		}
		if (type.equals("exact"))
		{
			return pattern.equals(value);
		}
		return LogTarget.matches(pattern, value);
	}
}
