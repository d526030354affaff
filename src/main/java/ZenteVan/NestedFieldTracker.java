package ZenteVan;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gathers the values of a row's columns that stand for fields of a RECORD column ("Address.City")
 * and writes them as nested JSON objects ("Address":{"City":...}) after the row's other fields.
 */
public class NestedFieldTracker
{
	private final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

	/** Whether the column is a field of a record, kept until flush. */
	public boolean isBuffered(String column)
	{
		return column != null && column.indexOf('.') > 0 && !column.endsWith(".");
	}

	/** Keeps the field's value (JSON text) under its path. */
	@SuppressWarnings("unchecked")
	public void buffer(String column, String jsonValue)
	{
		String[] path = StringUtil.split(column, ".");
		Map<String, Object> node = fields;
		for (int i = 0; i < path.length - 1; i++)
		{
			Object child = node.get(path[i]);
			if (!(child instanceof Map))
			{
				child = new LinkedHashMap<String, Object>();
				node.put(path[i], child);
			}
			node = (Map<String, Object>) child;
		}
		node.put(path[path.length - 1], jsonValue);
	}

	/** Appends the kept records as "name":{...} members; first tells that no member precedes them. */
	public void flush(StringBuilder json, boolean first)
	{
		appendMembers(fields, json, first);
	}

	/** Forgets the kept fields, for the next row. */
	public void reset()
	{
		fields.clear();
	}

	@SuppressWarnings("unchecked")
	private static void appendMembers(Map<String, Object> node, StringBuilder json, boolean first)
	{
		for (Iterator<Map.Entry<String, Object>> it = node.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, Object> member = it.next();
			if (!first)
			{
				json.append(",");
			}
			first = false;
			json.append("\"").append(member.getKey()).append("\":");
			if (member.getValue() instanceof Map)
			{
				json.append("{");
				appendMembers((Map<String, Object>) member.getValue(), json, true);
				json.append("}");
			}
			else
			{
				json.append((String) member.getValue());
			}
		}
	}
}
