package ZenteVan;

import java.util.Vector;

/**
 * rsb:map: copies attributes from one item (from, default the current scope) to another (to, default _out1): map="to1=from1, to2=from2", or all attributes when map is not given.
 */
public class MapKeyword extends ContainerKeyword
{
	static final ElementDescriptor descriptor = new ElementDescriptor("map", "rsb:map", "api:map", "arc:map");

	private final TemplateString from;
	private final TemplateString to;
	private final TemplateString map;

	public MapKeyword(ElementDef element) throws ElementException
	{
		super(element, descriptor);
		this.from = template("from");
		this.to = template("to");
		this.map = template("map");
	}

	@Override
	protected void runBody(ExecutionContext5 context) throws SqlException
	{
		LogTarget source = from == null ? context.getScope() : item(context, eval(from, context));
		LogTarget target = to == null ? context.getStoredRecord() : item(context, eval(to, context));
		String pairs = eval(map, context);
		if (pairs == null)
		{
			Vector keys = source.getKeys("*", false);
			for (int i = 0; i < keys.size(); i++)
			{
				String key = (String) keys.get(i);
				target.setValue(key, source.getValue(key, false));
			}
			return;
		}
		String[] list = StringUtil.split(pairs, true, ",");
		for (int i = 0; i < list.length; i++)
		{
			int eq = list[i].indexOf('=');
			if (eq <= 0)
			{
				throw new SqlException(name, "Each map entry must be written to=from: " + list[i]);
			}
			String value = source.getValue(list[i].substring(eq + 1).trim(), true);
			if (value != null)
			{
				target.setValue(list[i].substring(0, eq).trim(), value);
			}
		}
	}

	private LogTarget item(ExecutionContext5 context, String itemName) throws SqlException
	{
		LogTarget item = context.getObject(itemName);
		if (item == null)
		{
			throw new SqlException(name, "The item '" + itemName + "' does not exist.");
		}
		return item;
	}
}
