package ZenteVan;

/**
 * rsb:case: the branch of rsb:select run when its match attribute matches the selected value (type: exact, the default, glob or regex).
 */
public class CaseKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("case", "rsb:case", "api:case", "arc:case");

	private final TemplateString match;
	private final String type;

	public CaseKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.match = template(element.getAttribute("match") != null ? "match" : "value");
		if (this.match == null)
		{
			throw new ElementException(name, "The attribute 'match' is required for " + name + ".", element);
		}
		String t = element.getAttribute("type");
		this.type = t == null ? "exact" : t.toLowerCase();
	}

	/** True when the case matches the selected value. */
	public boolean matches(ExecutionContext5 context, String value) throws SqlException
	{
		return MatchKeyword.matches(type, eval(match, context), value);
	}
}
