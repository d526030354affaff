/*
 * Wraps one As3Impl parser and gives it fixed defaults when constructed. Each public setter or
 * action passes straight to the parser, or to its options, and turns a checked As3Exception into
 * an unchecked RuntimeWrapper. The parser reports events back through the Protocol callbacks,
 * which pass them on to the ParseListener when one is set.
 */
package ZenteVan;

import java.io.InputStream;

/**
 * Encapsulates a AS3 document.
 */
public class DocumentWrapper implements Protocol {
	/**
	 * Created once in the constructor and never replaced, so every call below acts on the same
	 * parser state.
	 */
	private As3Impl parser = null;
	private ParseListener listener = null;

	/**
	 * Creates a new AS3 document without specifying a listener.
	 */
	public DocumentWrapper() {
		this(null);
	}

	/**
	 * Creates a new AS3 document with a listener.
	 * @param listener ParseListener
	 */
	public DocumentWrapper(ParseListener listener) {
		this(listener, null);
	}
	/**
	 * Creates a new AS3 document instance with a listener.
	 * @param listener ParseListener
	 * @param delegate Object
	 */
	public DocumentWrapper(ParseListener listener, Object delegate) {
		this.listener = listener;

		try {
			// The parser sends its callbacks to the given delegate, or to this wrapper when the
			// delegate is null, so by default events reach the on* methods below.
			this.parser = new As3Impl(this, delegate == null ? this : delegate);
			// The dirty flag is raised while the defaults are applied and cleared again once they
			// are all set.
			this.parser.dirty = true;
			this.parser.setValidating(false);
			this.parser.setRootName("");
			this.parser.setPublicId("");
			this.parser.setEnabled(false);
			this.parser.setStandalone(true);
			this.parser.setNamespace("");
			this.parser.setValue("");
			this.parser.setLocalName("");
			this.parser.setIndent(0);
			// Mode 3 is the value that setModeByName maps to "NONE".
			this.parser.setMode(3);
			this.parser.setMaxDepth(60);
			this.parser.setEncoding("");
		}
		catch (As3Exception e) {
			// failures while applying the defaults are ignored
		}
		// Runs even when the default setup failed, because the catch above drops the As3Exception.
		this.parser.dirty = false;
	}
	/**
	 * Sets the parsing event listener.
	 * @param listener ParseListener
	 */
	public void setListener(ParseListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns how many fields are in this query request.
	 * @return the number of fields in the query
	 */
	public int getCount() {
		// Reads the parser's field list each time it is called, so the count follows any field
		// changes the parser makes after a reset or a parse.
		return this.parser.getFields().size();
	}

	/**
	 * Returns the name of the specified field.
	 * @param indexZeroBased fields index within the query request starting from zero.
	 * @return field name
	 */
	public String getFieldName(int indexZeroBased) {
		// The index is zero-based. An index outside the field list fails in the list lookup, and
		// each element is cast to Entry.
		return ((Entry)this.parser.getFields().get(indexZeroBased)).getName();
		
	}

	/**
	 * Returns whether the specified field is nullable.
	 * @param indexZeroBased indexZeroBased fields index within the query request starting from zero.
	 * @return whether the field is nullable
	 */
	public boolean isFieldNullable(int indexZeroBased) {
		return ((Entry)this.parser.getFields().get(indexZeroBased)).isNullable();
	}

	/**
	 * Sets the document to its initial state.
	 */
	public void reset() {
		try {
			// Resets the parser with an EmptyRequest. A failure reaches the caller as a
			// RuntimeWrapper.
			this.parser.reset(new EmptyRequest());
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setOffset(int offset) {
		try {
			// Offset, prefix, suffix, depth and target are stored in the parser's options object.
			// The other setters call the parser directly.
			this.parser.getOptions().setOffset(offset);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setPrefix(String prefix) {
		try {
			this.parser.getOptions().setPrefix(prefix);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setSuffix(String suffix) {
		try {
			this.parser.getOptions().setSuffix(suffix);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setDepth(int depth) {
		try {
			this.parser.getOptions().setDepth(depth);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setTarget(String target) {
		try {
			this.parser.getOptions().setTarget(target);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setEnabled(boolean userEnabled) {
		try {
			this.parser.setEnabled(userEnabled);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}
	
	public void setNamespace(String namespace) {
		try {
			this.parser.setNamespace(namespace);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public String getText() {
		return this.parser.getText();
	}

	public void setValue(String userValue) {
		try {
			this.parser.setValue(userValue);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setLocalName(String userLocalName) {
		try {
			this.parser.setLocalName(userLocalName);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setLevel(int userLevel) {
		try {
			this.parser.setLevel(userLevel);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setComment(String comment) {
		try {
			// A single-string HeaderField is added to the parser, just as addNode adds the
			// four-argument form.
			this.parser.add(new HeaderField(comment));
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void addNode(int nodeType, String level, String data, String extra) {
		try {
			// addNode calls the parser's add, and insertNode below calls its insert. The
			// HeaderField is built from the same four arguments in both cases.
			this.parser.add(new HeaderField(nodeType, level, data, extra));
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void insertNode(int nodeType, String level, String data, String extra) {
		try {
			this.parser.insert(new HeaderField(nodeType, level, data, extra));
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setIndent(int size) {
		try {
			this.parser.setIndent(size);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setMode(int mode) {
		try {
			this.parser.setMode(mode);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	/**
	 * Sets the mode from its name: AUTOMATIC, IMPLICIT, EXPLICIT or NONE.
	 * @param modeString Enum string for Mode.
	 */
	public void setModeByName(String modeString) {
		try {
			// A null name and an unknown name both throw As3Exception inside the try. The catch
			// below wraps that exception in a RuntimeWrapper, so callers only ever see an
			// unchecked error.
			if (modeString == null) {
				throw new As3Exception("The Enum string value can't be null.");
			}
			else {
				// Names are matched ignoring case. For example, "explicit" matches the third
				// branch and calls setMode(2).
				if (modeString.equalsIgnoreCase("AUTOMATIC")) {
					setMode(0);
				}
				else if (modeString.equalsIgnoreCase("IMPLICIT")) {
					setMode(1);
				}
				else if (modeString.equalsIgnoreCase("EXPLICIT")) {
					setMode(2);
				}
				else if (modeString.equalsIgnoreCase("NONE")) {
					setMode(3);
				}
				else {
					throw new As3Exception("The Enum string value '" + modeString + "' is invalid.");
				}
			}
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setMaxDepth(int depth) {
		try {
			this.parser.setMaxDepth(depth);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setEncoding(String encoding) {
		try {
			this.parser.setEncoding(encoding);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setVersion(String version) {
		try {
			this.parser.setVersion(version);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setFlags(int flags) {
		try {
			this.parser.setFlags(flags);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public String resolveUri(String path) {
		try {
			return this.parser.resolveUri(path);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setSystemId(String systemId) {
		try {
			this.parser.setSystemId(systemId);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void flush() {
		try {
			this.parser.flush();
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void close() {
		try {
			this.parser.close();
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void normalize() {
		try {
			this.parser.normalize();
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void endDocument() {
		try {
			this.parser.endDocument();
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setEntityName(String path) {
		try {
			this.parser.setEntityName(path);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public String getContent() {
		try {
			return this.parser.getContent();
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	public void setDoctype(String path) {
		try {
			this.parser.setDoctype(path);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	/**
	 * Sets the input stream.
	 * @param inputStream InputStream
	 */
	public void readFrom(InputStream inputStream) {
		try {
			this.parser.setInputStream(inputStream);
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}
	
	public void startDocument() {
		try {
			this.parser.startDocument();
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);
		}
	}

	/**
	 * Releases the parser, if any.
	 */
	public void release() {
		try {
			// Nothing happens when there is no parser.
			if (this.parser != null) {
				this.parser.release();
			}
		}
		catch (As3Exception e) {
			throw new RuntimeWrapper(e);	
		}
	}

	@Override
	public void onTextEvent(String charData, int offset, String remark) {
		// Each callback is dropped without effect while no listener is set, and setListener can
		// change the target between events.
		if (this.listener != null) {
			this.listener.onTextEvent(charData, offset, remark);
		}
	}

	@Override
	public void onAttribute(String attrName, String oid, boolean flag, long length, String remark) {
		if (this.listener != null) {
			this.listener.onAttribute(attrName, oid, flag, length, remark);
		}
	}

	@Override
	public void onMark(int phase) {
		if (this.listener != null) {
			this.listener.onMark(phase);
		}
	}

	@Override
	public void onNode(int level, String name) {
		if (this.listener != null) {
			this.listener.onNode(level, name);
		}
	}

	@Override
	public void onBinary(byte[] data, String encoding, String userData, String remark, boolean[] status) {
		if (this.listener != null) {
			this.listener.onBinary(data, encoding, userData, remark, status);
		}
	}

	@Override
	public void onComment(int level, String data) {
		if (this.listener != null) {
			this.listener.onComment(level, data);
		}
	}

	@Override
	public void onCharData(String data) {
		if (this.listener != null) {
			this.listener.onCharData(data);
		}
	}

	@Override
	public void onEnd(int errorCode) {
		if (this.listener != null) {
			this.listener.onEnd(errorCode);
		}
	}

	@Override
	public void onRaw(int level, long length, int index, byte[] data) {
		if (this.listener != null) {
			this.listener.onRaw(level, length, index, data);
		}
	}
}
