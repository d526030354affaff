package ZenteVan;

/**
 * rsb:check: runs its body when the attribute is set and not empty. In operator mode (rsb:if with an operator attribute) it compares the attribute with the value by the operator.
 */
public class CheckKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("check", "rsb:check", "api:check", "arc:check");

	private final TemplateString attr;
	private TemplateString value;
	private TemplateString operator;
	private boolean operatorMode = false;
	private final boolean ignoreCase;

	public CheckKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.attr = required("attr");
		this.value = template("value");
		this.ignoreCase = "ignore".equalsIgnoreCase(element.getAttribute("case"));
	}

	/** Switches to operator mode: the attribute whose name starts with "op" gives the operator. */
	public void setOperatorMode(boolean operatorMode) throws ElementException
	{
		this.operatorMode = operatorMode;
		if (operatorMode)
		{
			for (int i = 0; i < element.attributes.size(); i++)
			{
				XmlAttribute a = (XmlAttribute) element.attributes.get(i);
				if (a.getName().toLowerCase().startsWith("op"))
				{
					this.operator = new TemplateString(a.getValue(), element);
				}
			}
		}
	}

	@Override
	protected boolean test(ExecutionContext5 context) throws SqlException
	{
		String actual = readAttribute(context, eval(attr, context));
		if (!operatorMode)
		{
			if (value != null)
			{
				String v = eval(value, context);
				return v != null && v.length() > 0;
			}
			return actual != null && actual.length() > 0;
		}
		return compare(eval(operator, context), actual, eval(value, context), ignoreCase);
	}

	/** Compares a value with another by an operator (equals, notequals, greaterthan, lessthan, ...). */
	static boolean compare(String op, String actual, String expected, boolean ignoreCase) throws SqlException
	{
		String o = op == null ? "equals" : op.trim().toLowerCase();
		String a = actual == null ? "" : actual;
		String b = expected == null ? "" : expected;
		if (ignoreCase)
		{
			a = a.toLowerCase();
			b = b.toLowerCase();
		}
		if (o.equals("equals") || o.equals("=") || o.equals("==")) return a.equals(b);
		if (o.equals("notequals") || o.equals("!=") || o.equals("<>")) return !a.equals(b);
		if (o.equals("contains")) return a.contains(b);
		if (o.equals("notcontains")) return !a.contains(b);
		if (o.equals("startswith")) return a.startsWith(b);
		if (o.equals("endswith")) return a.endsWith(b);
		if (o.equals("hasvalue") || o.equals("isnotempty")) return actual != null && actual.length() > 0;
		if (o.equals("isempty")) return actual == null || actual.length() == 0;
		if (o.equals("isnull")) return actual == null;
		if (o.equals("isnotnull")) return actual != null;
		int c = order(a, b);
		if (o.equals("greaterthan") || o.equals(">")) return c > 0;
		if (o.equals("lessthan") || o.equals("<")) return c < 0;
		if (o.equals("greaterthanorequals") || o.equals(">=")) return c >= 0;
		if (o.equals("lessthanorequals") || o.equals("<=")) return c <= 0;
		throw new SqlException("rsb:if", "Unknown operator " + op + ".");
	}

	/** Numbers compare by value, other text by its characters. */
	private static int order(String a, String b)
	{
		java.math.BigDecimal x = StringUtil.parseDecimal(a, null);
		java.math.BigDecimal y = StringUtil.parseDecimal(b, null);
		if (x != null && y != null)
		{
			return x.compareTo(y);
		}
		return a.compareTo(b);
	}
}
