package ZenteVan;

/** Reads one file of a COPY clause: a quoted file name, or STDOUT / STDIN. */
final class SourceParser {

	private final SqlParser parser;
	private String result;

	SourceParser(final SqlParser parser) {
		this.parser = parser;
	}

	void parse() throws SqlException {
		final Token token = this.parser.next();
		if (token.isEnd()) {
			throw this.parser.unexpected(token);
		}
		this.result = token.text;
	}

	/** The file name last read (without its quotes). */
	String getResult() {
		return this.result;
	}
}
