package ZenteVan;

import java.util.ArrayList;

/**
 * Engine of a ForwardingDataHandler: keeps its settings (title, text, label, format, strict) and
 * the fields added to it (comments, and entries of a dimension with metric, measure and alignment),
 * and encodes a value with them as a JSON object; settings left empty are not written.
 */
public class FieldEncoder
{
	/** Set while the owner applies its defaults. */
	public boolean initializing = false;

	private final Object events;
	private final Object owner;
	private final ComponentSettings settings = new ComponentSettings();
	private final ArrayList<HeaderField> fields = new ArrayList<HeaderField>();

	public FieldEncoder(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setEnabled(boolean value)
	{
		settings.set("Enabled", value);
	}

	public void setTitle(String value)
	{
		settings.set("Title", value);
	}

	public void setText(String value)
	{
		settings.set("Text", value);
	}

	public void setLabel(String value)
	{
		settings.set("Label", value);
	}

	public void setFormat(String value)
	{
		settings.set("Format", value);
	}

	public void setStrict(boolean value)
	{
		settings.set("Strict", value);
	}

	/** Adds a comment (a field of one text) or an entry (a dimension with three strings). */
	public void add(HeaderField field)
	{
		fields.add(field);
	}

	public String encodeString(String value)
	{
		JsonWriter2 json = new JsonWriter2().beginObject();
		String[] names = { "Title", "Text", "Label", "Format" };
		for (int i = 0; i < names.length; i++)
		{
			String v = settings.get(names[i]);
			if (v.length() > 0)
				json.name(names[i].toLowerCase()).stringValue(v);
		}
		if (settings.getBoolean("Strict"))
			json.name("strict").booleanValue(true);
		ArrayList<HeaderField> comments = new ArrayList<HeaderField>();
		ArrayList<HeaderField> entries = new ArrayList<HeaderField>();
		for (HeaderField f : fields)
		{
			if (f.values.length == 1)
				comments.add(f);
			else
				entries.add(f);
		}
		if (!comments.isEmpty())
		{
			json.name("comments").beginArray();
			for (HeaderField f : comments)
				json.stringValue(f.values[0]);
			json.endScope();
		}
		if (!entries.isEmpty())
		{
			String[] keys = { "metric", "measure", "alignment" };
			json.name("entries").beginArray();
			for (HeaderField f : entries)
			{
				json.beginObject().name("dim").rawValue(String.valueOf(f.type));
				for (int i = 0; i < keys.length && i < f.values.length; i++)
					json.name(keys[i]).stringValue(f.values[i]);
				json.endScope();
			}
			json.endScope();
		}
		json.name("value").stringValue(value);
		json.endScope();
		return json.toString();
	}
}
