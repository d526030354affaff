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
}
