/*
 * Appends JSON text to an in-memory buffer through chained calls, tracking open objects and arrays
 * on a stack and deciding comma placement from a single flag. For example,
 * beginArray().rawValue("1").rawValue("2").close() yields [1,2], and toString returns the text so
 * far.
 */
package ZenteVan;

public class JsonWriter {

	private StringBuilder buffer = new StringBuilder();
	private IntStack scopes = new IntStack();
	/**
	 * Set after a complete value or a closed scope, so the next item is preceded by a comma.
	 * Cleared after an opening bracket or a name, so neither the first item nor a name's value
	 * gets one.
	 */
	private boolean needComma;

	public JsonWriter() {
	}

	private void writeSeparator()
	{
		if (needComma)
			buffer.append(",");
	}

	public JsonWriter beginObject()
	{
		writeSeparator();
		needComma = false;
		scopes.push(1);
		buffer.append("{");
		return this;
	}

	public JsonWriter beginArray()
	{
		writeSeparator();
		needComma = false;
		buffer.append("[");
		scopes.push(2);
		return this;
	}

	public JsonWriter endScope()
	{
		// 1 marks an object scope, anything else an array scope
		if (scopes.pop() == 1)
			buffer.append("}");
		else
			buffer.append("]");
		needComma = true;
		return this;
	}

	public JsonWriter name(String name)
	{
		writeSeparator();
		needComma = false;
		StringUtil.appendQuoted(name, true, buffer);
		buffer.append(":");
		return this;
	}

	public JsonWriter stringValue(String value)
	{
		writeSeparator();
		needComma = true;
		if (value == null)
		{
			buffer.append("null");
		}
		else
			StringUtil.appendQuoted(value, true, buffer);
		return this;
	}

	public JsonWriter booleanValue(boolean value)
	{
		writeSeparator();
		needComma = true;
		buffer.append(value ? "true" : "false");
		return this;
	}

	/**
	 * The text is appended without quoting or escaping.
	 */
	public JsonWriter rawValue(String value)
	{
		writeSeparator();
		needComma = true;
		buffer.append(value);
		return this;
	}

	public void close()
	{
		while (!scopes.isEmpty())
			endScope();
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
