package ZenteVan;

/**
 * rsb:if exp="...": runs its body when the expression (after template evaluation) holds: a comparison a OP b (==, !=, <, >, <=, >=; quotes around operands are removed) or a true value.
 */
public class CompareKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("if", "rsb:if", "api:if", "arc:if");

	private final TemplateString exp;

	public CompareKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.exp = required("exp");
	}

	private static final String[] OPERATORS = { "==", "!=", "<=", ">=", "<", ">" };

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		String e = eval(exp, context);
		e = e == null ? "" : e.trim();
		char quote = 0;
		for (int i = 0; i < e.length(); i++)
		{
			char c = e.charAt(i);
			if (quote != 0)
			{
				if (c == quote) quote = 0;
				continue;
			}
			if (c == 39 || c == 34)
			{
				quote = c;
				continue;
			}
			for (int k = 0; k < OPERATORS.length; k++)
			{
				if (e.startsWith(OPERATORS[k], i))
				{
					String left = unquote(e.substring(0, i));
					String right = unquote(e.substring(i + OPERATORS[k].length()));
					return CheckKeyword.compare(OPERATORS[k], left, right, false);
				}
			}
		}
		return StringUtil.toBoolean(unquote(e), false);
	}

	private static String unquote(String s)
	{
		s = s.trim();
		if (s.length() >= 2 && (s.charAt(0) == 39 || s.charAt(0) == 34) && s.charAt(s.length() - 1) == s.charAt(0))
		{
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
}
