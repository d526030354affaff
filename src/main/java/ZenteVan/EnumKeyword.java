package ZenteVan;

import java.util.Vector;

/**
 * rsb:enum: a loop. item="name" goes over the item's attributes (attr gives a name pattern), attr="x" over the values of x, list="a,b" (separator) over a list, range="1..5" over numbers or letters. Each round sees _index, _attr and _value.
 */
public class EnumKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("enum", "rsb:enum", "api:enum", "arc:enum");

	/** The name of the item a round's _index, _attr and _value are set in. */
	static final String SCOPE = "_enum";

	private final TemplateString item;
	private final TemplateString attr;
	private final TemplateString list;
	private final TemplateString separator;
	private final TemplateString range;

	public EnumKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.item = template("item");
		this.attr = template("attr");
		this.list = template(element.getAttribute("list") != null ? "list" : "values");
		this.separator = template("separator");
		this.range = template("range");
		if (item == null && attr == null && list == null && range == null)
		{
			throw new ElementException(name, name + " needs an item, attr, list or range attribute.", element);
		}
	}

	/** The rounds: { attr, value } pairs. */
	private Vector rounds(ExecutionContext5 context) throws SqlException
	{
		Vector rounds = new Vector();
		if (item != null)
		{
			String itemName = eval(item, context);
			LogTarget target = context.getObject(itemName);
			if (target == null)
			{
				throw new SqlException(name, "The item '" + itemName + "' does not exist.");
			}
			String pattern = attr == null ? "*" : eval(attr, context);
			Vector keys = target.getKeys(pattern, false);
			for (int i = 0; i < keys.size(); i++)
			{
				String key = (String) keys.get(i);
				rounds.add(new String[] { key, target.getValue(key, false) });
			}
		}
		else if (attr != null)
		{
			String attribute = eval(attr, context);
			Object[] found = locate(context, null, attribute);
			Vector values = ((LogTarget) found[0]).getValues((String) found[1], true);
			for (int i = 0; i < values.size(); i++)
			{
				rounds.add(new String[] { attribute, (String) values.get(i) });
			}
		}
		else if (list != null)
		{
			String sep = separator == null ? "," : eval(separator, context);
			String text = eval(list, context);
			if (text != null && text.length() > 0)
			{
				String[] parts = StringUtil.split(text, false, sep);
				for (int i = 0; i < parts.length; i++)
				{
					rounds.add(new String[] { "", parts[i] });
				}
			}
		}
		else
		{
			String r = eval(range, context);
			int dots = r == null ? -1 : r.indexOf("..");
			if (dots < 0)
			{
				throw new SqlException(name, "The range must be written from..to, e.g. 1..10.");
			}
			String from = r.substring(0, dots).trim();
			String to = r.substring(dots + 2).trim();
			if (from.length() == 1 && to.length() == 1 && !Character.isDigit(from.charAt(0)))
			{
				int step = from.charAt(0) <= to.charAt(0) ? 1 : -1;
				for (int c = from.charAt(0);; c += step)
				{
					rounds.add(new String[] { "", String.valueOf((char) c) });
					if (c == to.charAt(0))
					{
						break;
					}
				}
			}
			else
			{
				long a;
				long b;
				try
				{
					a = Long.parseLong(from);
					b = Long.parseLong(to);
				}
				catch (NumberFormatException e)
				{
					throw new SqlException(name, "The range " + r + " is neither of numbers nor of letters.");
				}
				int step = a <= b ? 1 : -1;
				for (long n = a;; n += step)
				{
					rounds.add(new String[] { "", String.valueOf(n) });
					if (n == b)
					{
						break;
					}
				}
			}
		}
		return rounds;
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		Vector rounds = rounds(context);
		LogTarget scope = new LogTarget(SCOPE);
		scope.setParent(context.getScope());
		int[] loop = context.enterLoop(rounds.size());
		context.pushScope(scope);
		try
		{
			for (int i = 0; i < rounds.size(); i++)
			{
				String[] round = (String[]) rounds.get(i);
				loop[0] = i + 1;
				scope.setValue("_index", String.valueOf(i + 1));
				scope.setValue("_attr", round[0]);
				scope.setValue("_value", round[1]);
				if (!runRound(context))
				{
					break;
				}
			}
		}
		finally
		{
			context.popScope();
			context.exitLoop();
		}
	}
}
