package ZenteVan;

/**
 * Reads a value of a JSON text by path (ChunkedUploader2: "/json/session_id"). Lenient, an empty
 * input or a path with no value selects nothing (getValue gives ""); else both are errors.
 */
class JsonQuery {
	private boolean lenient;
	private String input;
	private Object document;
	private Object selected;

	public void setLenient(boolean lenient) {
		this.lenient = lenient;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void parse() throws SqlException {
		selected = null;
		if (input == null || input.trim().length() == 0) {
			if (!lenient) {
				throw ExceptionBuilder.error("The JSON input is empty.");
			}
			document = null;
			return;
		}
		document = JsonValueReader.parse(input);
		selected = document;
	}

	public void select(String path) throws SqlException {
		String relative = ResponseMapper.relative(path);
		selected = relative.length() == 0 ? document : JsonValueReader.select(document, relative);
		if (selected == null && !lenient) {
			throw ExceptionBuilder.error("The JSON document has no value at {0}.", path);
		}
	}

	/** The value selected: a string as is, another value as JSON text, nothing as "". */
	public String getValue() {
		if (selected == null) {
			return "";
		}
		return selected instanceof java.util.Map || selected instanceof java.util.List ? ResponseMapper.toJson(selected) : String.valueOf(selected);
	}
}
