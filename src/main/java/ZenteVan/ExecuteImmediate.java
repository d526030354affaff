package ZenteVan;

/**
 * EXECUTE IMMEDIATE, BigQuery's dynamic SQL: the statement is kept as written, to be run by
 * BigQuery itself.
 */
class ExecuteImmediate extends Command2 {
	/** Reads the statement to its end; the stream stands after EXECUTE IMMEDIATE. */
	public ExecuteImmediate(TokenStream stream, Object dialect) throws SqlException {
		super(dialect);
		if (stream.atEnd() || stream.current().isSemicolon()) {
			throw stream.unexpected(stream.current());
		}
		while (!stream.atEnd() && !stream.current().isSemicolon()) {
			stream.next();
		}
		this.text = stream.textFrom(0);
	}

	private ExecuteImmediate() {
		super(null);
	}

	@Override
	public Object clone() {
		ExecuteImmediate copy = new ExecuteImmediate();
		copy.copyFrom(this);
		return copy;
	}

	/**
	 * The SQL the statement runs: the string after EXECUTE IMMEDIATE, unquoted when it is a string
	 * literal (BigQuery's backslash escapes undone), else the expression as written.
	 */
	public String getSqlText() {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)^\\s*EXECUTE\\s+IMMEDIATE\\s+(.*?)[\\s;]*$").matcher(text == null ? "" : text);
		String rest = m.matches() ? m.group(1) : text;
		if (rest == null || rest.length() < 2) {
			return rest;
		}
		char q = rest.charAt(0);
		if ((q != '\'' && q != '"') || rest.charAt(rest.length() - 1) != q) {
			return rest;
		}
		StringBuilder sql = new StringBuilder();
		for (int i = 1; i < rest.length() - 1; i++) {
			char c = rest.charAt(i);
			if (c == '\\' && i + 1 < rest.length() - 1) {
				char e = rest.charAt(++i);
				sql.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
			} else {
				sql.append(c);
			}
		}
		return sql.toString();
	}
}
