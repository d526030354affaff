/*
 * Extracts values from a JSON document by path for the shared path-reader base. open parses the
 * text with a lenient token reader and moves to the starting path. The other hooks query that
 * reader until reset(true) discards it.
 */
package ZenteVan;

class JsonPathReader extends PathReaderBase
{
	private JsonTokenReader reader;
	private boolean started;
	
	public JsonPathReader(final RowCursor rowCursor, final int n, final ReaderOptions options) throws Exception {
		super(rowCursor, n, options);
	}
	
	private String stripQuotes(final String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(1, s.length() - 1);
	}
	
	@Override
	protected String normalize(final String s) {
		return StringUtil.isNullOrEmpty(s) ? "$" : s;
	}
	
	@Override
	protected void reset(final boolean b) throws Exception {
		if (b) {
			this.reader = null;
		}
	}
	
	@Override
	protected boolean matches(final String s, final int n) {
		// Always false before open runs or after reset(true).
		return this.reader != null && this.reader.matchesPath(this.composePath(s, n - 1, this.started));
	}
	
	@Override
	protected String resolve(final String s) {
		return (this.reader == null) ? null : super.resolve(s);
	}
	
	@Override
	protected String extractValue(final String s) throws Exception {
		// A path that does not match still yields a value at the top level when it is ##value,
		// compared case-insensitively.
		if (!this.reader.matchesPath(s)) {
			if (this.reader.getDepth() > 0) {
				return null;
			}
			if (!StringUtil.equalsIgnoreCase("##value", s)) {
				return null;
			}
		}
		String s2 = null;
		// For token type 2 the first and last characters are removed, so a quoted "abc" becomes
		// abc. Types 3 and 4 are returned unchanged, and any other type gives null.
		switch (this.reader.getTokenType()) {
			case 2: {
				s2 = this.stripQuotes(this.reader.getText());
				break;
			}
			case 3:
			case 4: {
				s2 = this.reader.getText();
				break;
			}
		}
		return s2;
	}
	
	@Override
	protected int depth() {
		return this.reader.getDepth();
	}
	
	@Override
	protected String nameAt(final int n) {
		return this.reader.getNameAt(n);
	}
	
	@Override
	protected boolean[] open(final String s, final String s2) {
		(this.reader = new JsonTokenReader()).setLenient(true);
		this.reader.setInput(s);
		this.reader.parse();
		this.reader.moveTo(s2);
		this.started = (this.reader.getTokenType() == 1);
		return new boolean[] { this.started, this.reader.getDepth() == 0 };
	}
}
