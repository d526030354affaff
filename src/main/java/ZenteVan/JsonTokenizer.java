package ZenteVan;

import java.util.ArrayList;

/**
 * Streaming JSON parser: text is written to it in pieces (write) and parse() reads every token
 * that is complete so far, firing the events of a JsonListener. A token split between two
 * writes waits for the rest of it.
 * Options (config "Name=Value"): FireEventsOnBrackets (default false) fires the brackets as
 * elements; CacheContent (default true) keeps the whole text read (getContent), else only what
 * is not parsed yet is kept.
 */
public class JsonTokenizer {
	private static final int OBJECT = 1;
	private static final int ARRAY = 2;

	/** what an object scope waits for */
	private static final int KEY = 0;
	private static final int COLON = 1;
	private static final int VALUE = 2;
	private static final int COMMA = 3;

	private final JsonListener listener;
	private final StringBuilder buffer = new StringBuilder();
	private final StringBuilder content = new StringBuilder();
	private int pos;

	private boolean validate = true;
	private boolean fireEventsOnBrackets = false;
	private boolean cacheContent = true;

	private final ArrayList<int[]> scopes = new ArrayList<int[]>(); // {kind, state}
	private final ArrayList<String> keys = new ArrayList<String>();
	private boolean started;
	private boolean ended;

	public JsonTokenizer(JsonListener listener) {
		this.listener = listener;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	/** Sets an option given as "Name=Value" and returns its value; "Name" alone reads it. */
	public String config(String setting) throws SqlException {
		int eq = setting.indexOf('=');
		String name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
		if (name.equalsIgnoreCase("FireEventsOnBrackets")) {
			if (eq >= 0) {
				fireEventsOnBrackets = StringUtil.toBoolean(setting.substring(eq + 1).trim(), false);
			}
			return String.valueOf(fireEventsOnBrackets);
		} else if (name.equalsIgnoreCase("CacheContent")) {
			if (eq >= 0) {
				cacheContent = StringUtil.toBoolean(setting.substring(eq + 1).trim(), true);
			}
			return String.valueOf(cacheContent);
		}
		throw ExceptionFactory.create(new ErrorInfo2("Unknown config setting: " + name + "."));
	}

	/** The text read so far (CacheContent=true). */
	public String getContent() {
		return content.toString();
	}

	public void write(char[] chars, int offset, int length) {
		buffer.append(chars, offset, length);
		if (cacheContent) {
			content.append(chars, offset, length);
		}
	}

	public void write(String text) {
		write(text.toCharArray(), 0, text.length());
	}

	/** Starts over with a new document. */
	public void reset() {
		buffer.setLength(0);
		content.setLength(0);
		pos = 0;
		scopes.clear();
		keys.clear();
		started = false;
		ended = false;
	}

	/** Reads the complete tokens written so far. */
	public void parse() throws SqlException {
		int n = buffer.length();
		while (pos < n) {
			char c = buffer.charAt(pos);
			if (Character.isWhitespace(c)) {
				int start = pos;
				while (pos < n && Character.isWhitespace(buffer.charAt(pos))) {
					pos++;
				}
				listener.onText(buffer.substring(start, pos));
				continue;
			}
			int end;
			if (c == '"') {
				end = stringEnd(pos);
			} else if (c == '{' || c == '}' || c == '[' || c == ']' || c == ':' || c == ',') {
				end = pos + 1;
			} else {
				end = pos;
				while (end < n && !isDelimiter(buffer.charAt(end))) {
					end++;
				}
				if (end == n) {
					end = -1; // a literal may go on in the next write
				}
			}
			if (end < 0) {
				break;
			}
			String token = buffer.substring(pos, end);
			pos = end;
			token(token);
		}
		// drop what was read
		buffer.delete(0, pos);
		pos = 0;
	}

	private static boolean isDelimiter(char c) {
		return Character.isWhitespace(c) || c == '{' || c == '}' || c == '[' || c == ']' || c == ':' || c == ',' || c == '"';
	}

	/** The index after the closing quote of the string starting at start, or -1. */
	private int stringEnd(int start) {
		int n = buffer.length();
		for (int i = start + 1; i < n; i++) {
			char c = buffer.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == '"') {
				return i + 1;
			}
		}
		return -1;
	}

	private void token(String token) throws SqlException {
		if (!started) {
			started = true;
			listener.onStartDocument();
		} else if (ended && validate) {
			throw invalid("Unexpected content after the end of the document: " + token);
		}
		listener.onToken(token);

		int[] scope = scopes.isEmpty() ? null : scopes.get(scopes.size() - 1);
		char c = token.charAt(0);
		if (c == ',') {
			if (scope != null && scope[1] == COMMA) {
				scope[1] = scope[0] == OBJECT ? KEY : VALUE;
			} else if (validate) {
				throw invalid("Unexpected ','.");
			}
			return;
		}
		if (c == ':') {
			if (scope != null && scope[0] == OBJECT && scope[1] == COLON) {
				scope[1] = VALUE;
			} else if (validate) {
				throw invalid("Unexpected ':'.");
			}
			return;
		}
		if (c == '}' || c == ']') {
			int kind = c == '}' ? OBJECT : ARRAY;
			if (scope == null || scope[0] != kind) {
				if (validate) {
					throw invalid("Unexpected '" + c + "'.");
				}
				return;
			}
			if (validate && scope[1] != COMMA && (kind == OBJECT ? scope[1] != KEY : scope[1] != VALUE)) {
				throw invalid("Unexpected '" + c + "'.");
			}
			scopes.remove(scopes.size() - 1);
			if (kind == OBJECT && scope[1] != KEY && scope[1] != COMMA) {
				// a key without its value
				listener.onEndElement(keys.remove(keys.size() - 1));
			}
			if (fireEventsOnBrackets) {
				listener.onEndElement(String.valueOf(c));
			}
			endValue();
			return;
		}
		if (scope != null && scope[0] == OBJECT && scope[1] == KEY) {
			String key = c == '"' ? StringUtil.unescape(token.substring(1, token.length() - 1), false) : token;
			if (validate && c != '"') {
				throw invalid("Expected a quoted name, found: " + token);
			}
			keys.add(key);
			scope[1] = COLON;
			listener.onStartElement(key);
			return;
		}
		if (scope != null && scope[1] != VALUE) {
			if (validate) {
				throw invalid("Unexpected token: " + token);
			}
			if (scope[0] == OBJECT && scope[1] == COMMA) {
				return;
			}
		}
		if (c == '{' || c == '[') {
			if (scope != null) {
				scope[1] = COMMA; // the value is under way: what follows it is a separator
			}
			scopes.add(new int[]{c == '{' ? OBJECT : ARRAY, c == '{' ? KEY : VALUE});
			if (fireEventsOnBrackets) {
				listener.onStartElement(token);
			}
			return;
		}
		if (validate && c != '"' && !isLiteral(token)) {
			throw invalid("Invalid value: " + token);
		}
		if (scope != null) {
			scope[1] = COMMA;
		}
		listener.onValue(token);
		endValue();
	}

	/** A value ended: it ends its key, or the document. */
	private void endValue() {
		if (scopes.isEmpty()) {
			ended = true;
			listener.onEndDocument();
			return;
		}
		int[] scope = scopes.get(scopes.size() - 1);
		scope[1] = COMMA;
		if (scope[0] == OBJECT) {
			listener.onEndElement(keys.remove(keys.size() - 1));
		}
	}

	private static boolean isLiteral(String token) {
		if (token.equals("true") || token.equals("false") || token.equals("null")) {
			return true;
		}
		try {
			Double.parseDouble(token);
			return Character.isDigit(token.charAt(token.length() - 1)) || token.charAt(0) == '-';
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static SqlException invalid(String message) {
		return ExceptionFactory.create(new ErrorInfo2(ErrorCategory.DATA_SOURCE, "Invalid JSON markup. " + message));
	}
}
