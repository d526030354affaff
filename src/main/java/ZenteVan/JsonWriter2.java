package ZenteVan;

public class JsonWriter2 {
	private boolean needsComma = false;
	private StringBuffer buf = new StringBuffer();

	public JsonWriter2() {
	}

	public JsonWriter2 beginObject() {
		writeSeparator();
		buf.append('{');
		needsComma = false;
		return this;
	}

	public JsonWriter2 endObject() {
		buf.append('}');
		needsComma = true;
		return this;
	}

	public JsonWriter2 beginArray() {
		writeSeparator();
		buf.append('[');
		needsComma = false;
		return this;
	}

	public JsonWriter2 endArray() {
		buf.append(']');
		needsComma = true;
		return this;
	}

	public JsonWriter2 writeValue(String value) {
		return writeValueQuoted(value, true);
	}

	public JsonWriter2 writeValueQuoted(String value, boolean quoted) {
		writeSeparator();
		return writeRawOrQuoted(value, quoted);
	}

	public JsonWriter2 writeNameValue(String name, String value) {
		return writeNameValueQuoted(name, value, true);
	}

	public JsonWriter2 writeNameValueQuoted(String name, String value, boolean quoted) {
		return writeName(name).writeRawOrQuoted(value, quoted);
	}

	public JsonWriter2 writeName(String name) {
		writeSeparator();
		buf.append(StringUtil.jsonQuote(name));
		buf.append(':');
		return this;
	}

	public JsonWriter2 writeRawOrQuoted(String value, boolean quoted) {
		if (value == null) {
			buf.append("null");
		} else {
			buf.append(quoted ? quote(value) : value);
		}
		needsComma = true;
		return this;
	}

	public JsonWriter2 writeRaw(String value) {
		writeSeparator();
		buf.append(value);
		needsComma = true;
		return this;
	}

	public JsonWriter2 writeSeparator() {
		if (needsComma) {
			buf.append(',');
		}
		needsComma = false;
		return this;
	}

	public JsonWriter2 reset() {
		needsComma = false;
		buf.setLength(0);
		return this;
	}

	public String toString() {
		return this.buf.toString();
	}

	private static String quote(String value) {
		if (value == null) {
			return "null";
		}
		if (value.length() <= 0) {
			return "\"\"";
		}
		return StringUtil.jsonQuote(value);
	}
}
