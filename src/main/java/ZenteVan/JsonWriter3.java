package ZenteVan;

/**
 * Helper class for writing JSON output to a string.
 */
class JsonWriter3
{
	private StringBuilder buffer = new StringBuilder();

	/**
	 * atStart suppresses the comma before the first element after an opening bracket or reset;
	 * afterName suppresses it after a name written without a value.
	 */
	private boolean atStart = true;
	private boolean afterName = false;

	public JsonWriter3()
	{
	}

	/**
	 * Resets the writer so it can be reused.
	 */
	public void reset()
	{
		buffer.setLength(0);
		atStart = true;
		afterName = false;
	}

	/**
	 * Returns all the data written so far.
	 */
	public String getText()
	{
		return buffer.toString();
	}

	/**
	 * Starts writing an object. (similar to "{").
	 */
	public void startObject()
	{
		if (!atStart && !afterName) {
			buffer.append(",");
		}
		buffer.append("{");
		atStart = true;
		afterName = false;
	}

	/**
	 * Ends writing an object.
	 */
	public void endObject()
	{
		buffer.append("}");
		atStart = false;
		afterName = false;
	}

	/**
	 * Starts writing an array. (similar to "[").
	 */
	public void startArray()
	{
		if (!atStart && !afterName) {
			buffer.append(",");
		}
		buffer.append("[");
		atStart = true;
		afterName = false;
	}

	/**
	 * Ends writing an array.
	 */
	public void endArray()
	{
		buffer.append("]");
		atStart = false;
		afterName = false;
	}

	/**
	 * Writes a property. If value is empty, only the name will be written.
	 * 
	 * @param name  Can be empty, then no name is written.
	 * @param value Can be empty.
	 */
	public void writeProperty(String name, String value)
	{
		if (!atStart && !afterName) {
			buffer.append(",");
		}
		if (!StringUtil.isNullOrEmpty(name))
		{
			StringUtil.appendQuoted(name, true, buffer);
			buffer.append(":");
		}
		if (!StringUtil.isNullOrEmpty(value))
		{
			afterName = false;
			// The value is appended as is, without quoting or escaping.
			buffer.append(value);
		}
		else {
			// The name now waits for its value, e.g. writeProperty("a", "") then startObject()
			// gives "a":{ with no comma.
			afterName = true;
		}
		atStart = false;
	}
}
