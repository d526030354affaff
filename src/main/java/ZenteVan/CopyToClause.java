package ZenteVan;

/**
 * Parses the TO part of a COPY statement: one or more comma-separated targets, then optional WITH
 * key/value pairs.
 */
final class CopyToClause extends CopyClause {

	// [ WITH ( option [, ...] ) ]

	private ExpressionList<KeyValue> _params;

	public CopyToClause() {
		super();
		this._params = new ExpressionList<KeyValue>();
	}

	public CopyToClause(final SqlParser parser) throws Exception {
		super(parser);
		this._params = new ExpressionList<KeyValue>();

		// TO { ( filename | STDOUT ) }
		parser.expect("TO");
		final SourceParser srcParser = new SourceParser(parser);

		// one or more file names, separated by comma
		while (true) {
			// single filename is same, as list with one element
			srcParser.parse();
			this.files.add(srcParser.getResult());
			// A single target is handled as a list with one element.
			if (!parser.peek().is(",")) {
				break;
			}
			// skip the comma
			parser.next();
		}

		// [ WITH ( param= value) [, ...] ) ]
		if (parser.peek().is("WITH")) {
			parser.next();
			do {
				// single param
				KeyValue item = new KeyValue();
				// Each option takes exactly two tokens, key then value, with no separator consumed
				// between pairs. WITH must therefore be last, since the loop runs to the end of
				// input.
				item.key = parser.next().text;
				item.value = parser.next().text;
				this._params.add(item);

				// is there more ?
			} while (!parser.peek().isEnd());
		}

	}

	@Override
	public Object clone() {
		// The copy shares the same files list as the original, and its options start empty.
		CopyToClause copy = new CopyToClause();
		copy.files = this.files;
		copy.source = this.source;
		copy.startIndex = this.startIndex;
		copy.endIndex = this.endIndex;

		return copy;
	}
}
