package ZenteVan;

/**
 * Takes text from a formatter and writes it in lines of a maximum width.
 */
public class WrappingWriter extends LineWriter {

	private AbstractFormatter source;
	private int maxLength;
	private int lineBreakAt;

	public WrappingWriter(final AbstractFormatter src) {
		source = src;
		// The maximum line length comes from the formatter's precision.
		maxLength = source.getPrecision();
		// -1 means no fixed break position; only positive values are used.
		lineBreakAt = -1;
	}

	/** Sets the settings attribute of the WrappingWriter object */
	@Override
	public void setSettings(final WriterSettings config) {
		super.setSettings(config);

		if (config != null) {
			lineBreakAt = config.getLineBreakAt();
		}
	}

	/**
	 * If there is a single line and it has something on it, then add a newline
	 */
	@Override
	public void finish() throws DriverException {
		// Only single-line output gets a trailing newline, and only when the line is not empty.
		if (getLineCount() == 1) {
			if (getLineLength() > 0) {
				appendChar('\n');
			}
		}

		super.finish();
	}

	/** Breaks at the configured position, if one is set */
	@Override
	protected boolean isLineBreak(final char chr) {
		// A positive break position replaces the base rule: the break falls exactly when the line
		// reaches that length.
		if (lineBreakAt > 0)
			return (getLineLength() == lineBreakAt);

		return (super.isLineBreak(chr));
	}

	/** Whitespace is never skipped */
	@Override
	protected boolean skipsWhitespace(final char chr) {
		return (false);
	}

	/** Add a char to the current line */
	@Override
	protected void addChar(final LineWrap wrap, final char chr) {
		super.addChar(wrap, chr);

		// The line ends as soon as it reaches maxLength, so addChar never makes a line longer.
		if (getLineLength() == maxLength) {
			endLine(wrap, false);
		}
	}

	/** End the current line and start a new one */
	@Override
	protected void endLine(final LineWrap wrap, final boolean always) {
		super.endLine(wrap, always);
	}

	/** Add a char to the current line */
	@Override
	protected void appendChar(final char chr) {
		super.appendChar(chr);

		if (source != null) {
			if (getPendingWrap() == null) {
				// When no wrap is pending and the line holds exactly 2 chars, the text is handed
				// to the formatter and flushed.
				if (getLineLength() == 2) {
					source.setLastMessage(getCurrentText());
					flushTo(source);
				}
			}
		}
	}

}
