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
		scopes.setLength(0);
		outer = 0;
		complete = false;
		return this;
	}

	/*
	 * Rebuilding a BigQuery cell value ({"f":[...]} records, [{"v":...}] arrays) as plain JSON
	 * from the parser's events, the opening bracket of the value having gone before reset():
	 * a record becomes {...}, an array [...], and the f/v wrappers are left out.
	 * scopes holds a letter per open token: '{' pending brace, 'R' record, 'C' cell,
	 * 'F' the fields array, 'A' array, 'f'/'v'/'n' names.
	 */
	private final StringBuilder scopes = new StringBuilder();
	private char outer = 0;
	private boolean complete = false;

	private char top() {
		return scopes.length() == 0 ? 0 : scopes.charAt(scopes.length() - 1);
	}

	/** An opening bracket or a name of the value. */
	public JsonWriter2 open(String token) {
		if (outer == 0) {
			// the value is a record when its first name is "f", else an array
			outer = token.equals("f") ? '{' : '[';
			writeSeparator();
			buf.append(outer);
			needsComma = false;
			if (outer == '{') {
				scopes.append('f');
				return this;
			}
		}
		char top = top();
		if (token.equals("{")) {
			scopes.append('{');
		} else if (token.equals("f")) {
			if (top == '{') {
				scopes.setCharAt(scopes.length() - 1, 'R');
				beginObject();
			}
			scopes.append('f');
		} else if (token.equals("v")) {
			if (top == '{') {
				scopes.setCharAt(scopes.length() - 1, 'C');
			}
			scopes.append('v');
		} else if (token.equals("[")) {
			if (top == 'f') {
				scopes.append('F');
			} else {
				scopes.append('A');
				beginArray();
			}
		} else {
			scopes.append('n');
		}
		return this;
	}

	/** A closing bracket or the end of a name; the one with no opening ends the value. */
	public JsonWriter2 close(String token) {
		if (outer == 0) {
			outer = token.equals("}") ? '{' : '[';
			writeSeparator();
			buf.append(outer);
		}
		if (scopes.length() == 0) {
			buf.append(outer == '{' ? '}' : ']');
			needsComma = true;
			complete = true;
			return this;
		}
		char top = top();
		scopes.setLength(scopes.length() - 1);
		if (top == 'R') {
			endObject();
		} else if (top == 'A') {
			endArray();
		}
		return this;
	}

	/** A value, with its name ("name":value) or without. */
	public JsonWriter2 appendValue(String value) {
		if (outer == 0) {
			outer = '[';
			writeSeparator();
			buf.append(outer);
			needsComma = false;
		}
		return writeRaw(value);
	}

	/** Text as is, or quoted; a text ending with ':' is a name, the value follows it. */
	public JsonWriter2 append(String text, boolean quoted) {
		writeSeparator();
		buf.append(quoted ? quote(text) : text);
		needsComma = !text.endsWith(":");
		return this;
	}

	/** True once the value's closing bracket came. */
	public boolean isComplete() {
		return complete;
	}

	/** The JSON text of the value; an empty array is null when emptyArraysAsNull. */
	public String getResult(boolean emptyArraysAsNull) {
		String result = toString();
		if (emptyArraysAsNull && result.equals("[]")) {
			return null;
		}
		return result;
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
