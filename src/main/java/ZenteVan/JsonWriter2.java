package ZenteVan;

public class JsonWriter2 {
	private boolean needsComma = false;
	private StringBuffer buf = new StringBuffer();
	/** A mark per open object or array: 1 an object, 2 an array, 0 an object merged into the one before it. */
	private IntStack nesting = new IntStack();
	/** The last thing written opened an object (for beginObject(name)). */
	private boolean justOpenedObject = false;

	public JsonWriter2() {
	}

	public JsonWriter2 beginObject() {
		writeSeparator();
		buf.append('{');
		needsComma = false;
		nesting.push(1);
		return this;
	}

	/**
	 * An object, "name":{ when name is set; one named by a keyword (a synthetic name, INTERVAL, RANGE) is
	 * written without its name, and right after an object start it is merged into that object.
	 */
	public JsonWriter2 beginObject(String name) {
		boolean isKeywordKey = name != null && (RecordDecoder.isSyntheticName(name) ||
			name.equals("INTERVAL") || name.equals("RANGE"));
		// A keyword-named object right after an object start writes nothing and pushes 0, so its
		// end writes no brace either.
		if (justOpenedObject && isKeywordKey) {
			nesting.push(0);
			justOpenedObject = false;
			return this;
		}
		writeSeparator();
		if (name != null && !isKeywordKey) {
			buf.append("\"").append(name).append("\":");
		}
		// writeSeparator above cleared needsComma, so beginObject() writes no second comma.
		beginObject();
		justOpenedObject = true;
		return this;
	}

	public JsonWriter2 endObject() {
		// Mark 0 is a merged object, whose brace belongs to the object it was merged into.
		if (nesting.pop() == 0) {
			return this;
		}
		buf.append('}');
		needsComma = true;
		justOpenedObject = false;
		return this;
	}

	public JsonWriter2 beginArray() {
		writeSeparator();
		buf.append('[');
		needsComma = false;
		nesting.push(2);
		justOpenedObject = false;
		return this;
	}

	/** An array, "name":[ when name is set. */
	public JsonWriter2 beginArray(String name) {
		writeSeparator();
		if (name != null) {
			buf.append("\"").append(name).append("\":");
		}
		return beginArray();
	}

	public JsonWriter2 endArray() {
		nesting.pop();
		buf.append(']');
		needsComma = true;
		justOpenedObject = false;
		return this;
	}

	/** Ends the innermost open object or array. */
	public JsonWriter2 endScope() {
		int mark = nesting.pop();
		// Mark 0 closes nothing.
		if (mark == 1) {
			buf.append('}');
			needsComma = true;
		} else if (mark == 2) {
			buf.append(']');
			needsComma = true;
		}
		return this;
	}

	/** Ends every open object and array. */
	public void close() {
		// Scopes are closed innermost first, so the brackets nest.
		while (!nesting.isEmpty()) {
			endScope();
		}
	}

	public JsonWriter2 name(String name) { return writeName(name); }

	public JsonWriter2 stringValue(String value) { return writeValue(value); }

	public JsonWriter2 booleanValue(boolean value) { return writeRaw(value ? "true" : "false"); }

	public JsonWriter2 rawValue(String value) { return writeRaw(value); }

	public JsonWriter2 writeValue(String value) {
		return writeValueQuoted(value, true);
	}

	public JsonWriter2 writeValueQuoted(String value, boolean quoted) {
		writeSeparator();
		return writeRawOrQuoted(value, quoted);
	}

	/** A field of an Avro record: "name":value (bytes as encoded text, strings quoted), or the value alone when name is null. */
	public JsonWriter2 writeValue(String name, AvroSchema schema, Object value) {
		writeSeparator();
		// needsComma is set before the value goes in, so the next item gets a comma.
		needsComma = true;
		justOpenedObject = false;
		if (name != null) {
			buf.append("\"").append(name).append("\":");
		}
		if (schema.type == AvroType.Null || value == null) {
			buf.append("null");
		} else if (schema.type == AvroType.Bytes) {
			try {
				buf.append("\"")
					.append(StringUtil.encodeBytes((byte[]) value))
					.append("\"");
			} catch (Exception ex) {
				buf.append("null");
			}
		} else if (schema.type == AvroType.CString) {
			buf.append(StringUtil.jsonQuote(value.toString()));
		} else {
			buf.append(value.toString());
		}
		return this;
	}

	public JsonWriter2 writeNameValue(String name, String value) {
		return writeNameValueQuoted(name, value, true);
	}

	public JsonWriter2 writeNameValueQuoted(String name, String value, boolean quoted) {
		// writeName leaves needsComma false, so no comma comes between name and value.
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
		nesting.clear();
		justOpenedObject = false;
		// Also clears the cell rebuild state, so the writer can start a new value.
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
				// The record's own "f" is pushed so the array after it is taken as the field list.
				scopes.append('f');
				return this;
			}
		}
		char top = top();
		if (token.equals("{")) {
			scopes.append('{');
		} else if (token.equals("f")) {
			// A brace followed by "f" is a nested record, written as an object.
			if (top == '{') {
				scopes.setCharAt(scopes.length() - 1, 'R');
				beginObject();
			}
			scopes.append('f');
		} else if (token.equals("v")) {
			// A brace followed by "v" is a cell wrapper, which writes nothing.
			if (top == '{') {
				scopes.setCharAt(scopes.length() - 1, 'C');
			}
			scopes.append('v');
		} else if (token.equals("[")) {
			// The array after "f" is a field list, left out of the output; any other array is
			// written.
			if (top == 'f') {
				scopes.append('F');
			} else {
				scopes.append('A');
				beginArray();
			}
		} else {
			// Other names are pushed only so their close has something to pop.
			scopes.append('n');
		}
		return this;
	}

	/** A closing bracket or the end of a name; the one with no opening ends the value. */
	public JsonWriter2 close(String token) {
		if (outer == 0) {
			// A close before any open writes the outer opening bracket first, so the value still
			// comes out bracketed.
			outer = token.equals("}") ? '{' : '[';
			writeSeparator();
			buf.append(outer);
		}
		// A close with no open scope is the value's own closing bracket and completes the value.
		if (scopes.length() == 0) {
			buf.append(outer == '{' ? '}' : ']');
			needsComma = true;
			complete = true;
			return this;
		}
		char top = top();
		scopes.setLength(scopes.length() - 1);
		// Only records and arrays wrote an opening, so only they write a closing.
		if (top == 'R') {
			endObject();
		} else if (top == 'A') {
			endArray();
		}
		return this;
	}

	/** A value, with its name ("name":value) or without. */
	public JsonWriter2 appendValue(String value) {
		// A value before any bracket or name makes the outer value an array.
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
		// A name leaves needsComma false, so its value follows with no comma.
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
		// Only the exact text "[]" counts as empty.
		if (emptyArraysAsNull && result.equals("[]")) {
			return null;
		}
		return result;
	}

	public String toString() {
		return this.buf.toString();
	}

	public String getJson() {
		return toString();
	}

	private static String quote(String value) {
		if (value == null) {
			return "null";
		}
		// Empty text is written as "" without going through jsonQuote.
		if (value.length() <= 0) {
			return "\"\"";
		}
		return StringUtil.jsonQuote(value);
	}
}
