package ZenteVan;

/**
 * Serves both as the formatter seen by callers and as the ParseListener that receives the element
 * events of the XmlParser created in feedParser.
 */
class X12XmlConverter extends AbstractFormatter implements ParseListener {
    /**
     * Inner formatter picked in createDelegate; it stays null until an interchange header is
     * handled, and until then most overrides return empty text or null.
     */
    private AbstractFormatter delegate;
    /**
     * Set when the root element carried a Delimiters attribute of at least five characters;
     * handleInterchange then clears the escape character for ISA and DXS headers.
     */
    private boolean useDelimiters;
    /**
     * Optional header XML, parsed with parseSegmentTree as soon as the matching start tag is seen
     * instead of waiting for the header's Meta element; an empty text means the document's own
     * Meta is used.
     */
    private String interchangeText = "";
    private String transactionSetText = "";
    private String functionalGroupText = "";
    /**
     * Loop element opened inside a transaction set header by writeSegment and closed again when
     * the transaction set trailer is written; empty when none is open.
     */
    private String openLoopName = "";
    /**
     * segmentCount counts body segments of the current transaction set, transactionSetCount the
     * sets of the current group or interchange, and functionalGroupCount the groups of the
     * interchange; onEndElement passes them to the trailer writes.
     */
    private int segmentCount;
    private int transactionSetCount;
    private int functionalGroupCount;
    private boolean validating;
    private boolean lenient;
    /**
     * 0 writes schema descriptions as desc attributes; 1 writes them as XML comments and also
     * resolves code lists; any other value writes neither.
     */
    private int outputMode;
    /**
     * Passed to setNillable on every field, component and subcomponent before its value is
     * written.
     */
    private boolean stripEmpty;
    private boolean allowUnknownSegments;
    private boolean writeDelimiters;
    /**
     * Header segments built from the XML; each is handed to the delegate when its closing element
     * ends and is then set back to null.
     */
    private Segment interchangeEnvelope;
    private Segment groupEnvelope;
    private Segment transactionSetEnvelope;
    /**
     * A trailer segment read from the XML, kept until getOrCreateSegment reuses it for the trailer
     * the delegate completes.
     */
    private Segment pendingSegment;
    private XmlParser parser = null;
    /**
     * 0 outside a transaction set body, 1 inside one, 2 inside a body segment element; skipDepth
     * counts the elements nested in that segment, so that only the segment's own end tag builds
     * it.
     */
    private int state = 0;
    private int skipDepth = 0;
    /**
     * Outcome of the current parse call. The callbacks overwrite lastResult, so when one chunk of
     * text completes several segments, only the last one is returned.
     */
    private Segment lastResult;
    private String errorMessage;

    /**
     * setColumnNames must run first so that the envelope names exist. reset then clears the state,
     * after which the defaults are assigned again, with validating on.
     */
    public X12XmlConverter() {
        this.setColumnNames();
        this.reset(false);
        this.segmentCount = 0;
        this.transactionSetCount = 0;
        this.functionalGroupCount = 0;
        this.useDelimiters = false;
        this.validating = true;
        this.lenient = true;
        this.outputMode = 0;
        this.stripEmpty = false;
        this.allowUnknownSegments = false;
        this.writeDelimiters = true;
    }

    /**
     * Like the no-argument constructor, except that the validating flag also passes through reset
     * and later reaches any StandardFormatter that createDelegate builds.
     */
    public X12XmlConverter(final boolean validating) {
        this.setColumnNames();
        this.reset(validating);
        this.segmentCount = 0;
        this.transactionSetCount = 0;
        this.functionalGroupCount = 0;
        this.useDelimiters = false;
        this.validating = validating;
        this.lenient = true;
        this.outputMode = 0;
        this.stripEmpty = false;
        this.allowUnknownSegments = false;
        this.writeDelimiters = true;
    }

    /**
     * Unlike clearState, this also drops the delegate, every envelope and pendingSegment, so the
     * next document must start with a new interchange header.
     */
    public void reset(final boolean validating) {
        super.reset();
        this.clearState();
        this.delegate = null;
        this.interchangeEnvelope = null;
        this.groupEnvelope = null;
        this.transactionSetEnvelope = null;
        this.pendingSegment = null;
        // Assigned after clearState, which forces validating to true, so that the argument takes
        // effect.
        this.validating = validating;
        this.lenient = true;
        this.outputMode = 0;
        this.stripEmpty = false;
        this.allowUnknownSegments = false;
        this.lastResult = null;
        this.errorMessage = null;
        this.parser = null;
        this.state = 0;
        this.skipDepth = 0;
    }

    /**
     * Read only when createDelegate builds a StandardFormatter, so it must be set before the
     * interchange header is parsed.
     */
    public void setValidating(final boolean validating) {
        this.validating = validating;
    }

    /**
     * Copied into a StandardFormatter delegate only when createDelegate builds one; later calls
     * don't reach an existing delegate.
     */
    public void setLenient(final boolean lenient) {
        this.lenient = lenient;
    }

    @Override
    public void setActive(final boolean active) {
        // Forwards only on a real change, and only to a delegate that exists at that moment;
        // createDelegate copies the flag into new delegates of kinds 0 and 1.
        if (active != this.isActive()) {
            super.setActive(active);
            if (this.delegate != null) {
                this.delegate.setActive(active);
            }
        }
    }

    public void setOutputMode(final int outputMode) {
        this.outputMode = outputMode;
    }

    public void setStripEmpty(final boolean stripEmpty) {
        this.stripEmpty = stripEmpty;
    }

    public boolean getAllowUnknownSegments() {
        return this.allowUnknownSegments;
    }

    /**
     * Copied into the XmlParser's lenient flag only when feedParser creates the parser;
     * parseSegmentTree, by contrast, reads it on every call.
     */
    public void setAllowUnknownSegments(final boolean allowUnknownSegments) {
        this.allowUnknownSegments = allowUnknownSegments;
    }

    /**
     * clearState and reset empty the three header texts, so they must be set after those calls.
     */
    public void setInterchangeText(final String interchangeText) {
        this.interchangeText = interchangeText;
    }

    public void setFunctionalGroupText(final String functionalGroupText) {
        this.functionalGroupText = functionalGroupText;
    }

    public void setTransactionSetText(final String transactionSetText) {
        this.transactionSetText = transactionSetText;
    }

    public boolean getUseDelimiters() {
        return this.useDelimiters;
    }

    /**
     * Takes effect only while the delegate reports type 1, in which case the value goes to the
     * EdiFormatter's setVersion; otherwise it is ignored.
     */
    public void setDelimiterSet(final String s) {
        if (this.delegate != null && this.delegate.getType() == 1) {
            ((EdiFormatter)this.delegate).setVersion(s);
        }
    }

    /**
     * Without a delegate of type 1, the fixed text "1" is returned.
     */
    public String getDelimiterValue() {
        if (this.delegate != null && this.delegate.getType() == 1) {
            return ((EdiFormatter)this.delegate).getVersion();
        }
        return "1";
    }

    /**
     * Passed to setRelease of the EdiFormatter delegate, and only when its type is 1.
     */
    public void setDelimiterValue(final String s) {
        if (this.delegate != null && this.delegate.getType() == 1) {
            ((EdiFormatter)this.delegate).setRelease(s);
        }
    }

    public void setWriteDelimiters(final boolean writeDelimiters) {
        this.writeDelimiters = writeDelimiters;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void resetDelimiters(final DelimiterSet delimiterSet) {
        // Zeroes all five characters. appendDelimiters later writes a zero repetition delimiter as
        // a space and leaves out a zero row delimiter.
        delimiterSet.setFieldDelimiter('\0');
        delimiterSet.setRowDelimiter('\0');
        delimiterSet.setComponentDelimiter('\0');
        delimiterSet.setRepetitionDelimiter('\0');
        delimiterSet.setEscapeCharacter('\0');
    }

    @Override
    public String getPrefix(final Segment segment) {
        // The queries from here down to writeValue forward to the delegate when one exists;
        // without it they return empty text, null, or the inherited answer.
        if (this.delegate != null) {
            return this.delegate.getPrefix(segment);
        }
        return "";
    }

    @Override
    public String getSuffix(final Segment segment) {
        if (this.delegate != null) {
            return this.delegate.getSuffix(segment);
        }
        return "";
    }

    @Override
    public String getFormattedValue(final Segment segment) {
        if (this.delegate != null) {
            return this.delegate.getFormattedValue(segment);
        }
        return "";
    }

    @Override
    public String getDisplayName(final Segment segment) {
        if (this.delegate != null) {
            return this.delegate.getDisplayName(segment);
        }
        return "";
    }

    @Override
    public String getLastMessage() {
        if (this.delegate != null) {
            return this.delegate.getLastMessage();
        }
        return super.getLastMessage();
    }

    @Override
    protected void setLastMessage(final String lastMessage) {
        // Stored in the delegate as well as here, because getLastMessage reads the delegate's copy
        // while a delegate exists.
        if (this.delegate != null) {
            this.delegate.setLastMessage(lastMessage);
        }
        super.setLastMessage(lastMessage);
    }

    @Override
    public SchemaNode findNode(final String s) {
        if (this.delegate != null) {
            return this.delegate.findNode(s);
        }
        return null;
    }

    @Override
    public String getHeaderText(final Segment segment) {
        if (this.delegate != null) {
            return this.delegate.getHeaderText(segment);
        }
        return super.getHeaderText(segment);
    }

    @Override
    public boolean supportsNulls() {
        return (this.delegate != null) ? this.delegate.supportsNulls() : super.supportsNulls();
    }

    @Override
    public AbstractFormatter getParent() {
        // Null until an interchange header has created a delegate.
        return this.delegate;
    }

    @Override
    public void writeValue(final Segment segment) {
        if (this.delegate != null) {
            this.delegate.writeValue(segment);
        }
    }

    /**
     * Parses the next segment from the input XML and returns it.
     * The tokenizer is not used for XML parsing.
     */
    @Override
    public Segment parseToken(final TokenSource tokenizer, final String text) throws DriverException {
        // No errors array is passed, so a parse error shows up only as a null result.
        return this.parse(text, (String[])null);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void readValue(final Segment segment) {
        if (this.delegate != null) {
            this.delegate.readValue(segment);
        }
        // Renames the segment to the first column name (initially "Interchange", or the delegate's
        // after handleInterchange), which makes writeSegment write it as the interchange header.
        segment.setName(this.getFirstColumn());
    }

    @Override
    public void skipValue(final Segment segment) {
        if (this.delegate != null) {
            this.delegate.skipValue(segment);
        }
        // Renamed to the second column name, so writeSegment writes it as a functional group
        // header.
        segment.setName(this.getSecondColumn());
    }

    @Override
    public void bindParameter(final SchemaElement schemaElement, final String s, final Segment segment) {
        if (this.delegate != null) {
            this.delegate.bindParameter(schemaElement, s, segment);
        }
        // Renamed to the third column name, so writeSegment opens a transaction set and its loop
        // element.
        segment.setName(this.getThirdColumn());
    }

    /**
     * Nothing is written for a null value.
     */
    @Override
    public void writeNull(final Segment segment) {
    }

    @Override
    public void writeFirstField(final Segment segment, final Segment segment2, final int n) {
        if (this.delegate != null) {
            this.delegate.writeFirstField(segment, segment2, n);
        }
        // The sixth column name marks the interchange trailer, which writeSegment turns into the
        // closing root tag.
        segment2.setName(this.getSixthColumn());
    }

    @Override
    public void writeSecondField(final Segment segment, final Segment segment2, final int n) {
        if (this.delegate != null) {
            this.delegate.writeSecondField(segment, segment2, n);
        }
        // The fifth column name marks the group trailer, which writeSegment turns into the closing
        // group tag.
        segment2.setName(this.getFifthColumn());
    }

    @Override
    public void writeNamedField(final SchemaElement schemaElement, final Segment segment, final Segment segment2, final int n) {
        if (this.delegate != null) {
            this.delegate.writeNamedField(schemaElement, segment, segment2, n);
        }
        // The fourth column name marks the transaction set trailer, which closes the loop element
        // and then the transaction set element.
        segment2.setName(this.getFourthColumn());
    }

    /**
     * Resets the parsing and writing state so this formatter can be reused.
     */
    @Override
    public void clearState() {
        // The delegate, the envelopes and pendingSegment are kept; reset clears those as well.
        // Dropping the parser makes the next parse build a fresh XmlParser that starts in state 0.
        super.clearState();
        this.openLoopName = "";
        this.interchangeText = "";
        this.transactionSetText = "";
        this.functionalGroupText = "";
        this.segmentCount = 0;
        this.transactionSetCount = 0;
        this.functionalGroupCount = 0;
        this.useDelimiters = false;
        this.validating = true;
        this.lenient = true;
        this.outputMode = 0;
        this.stripEmpty = false;
        this.allowUnknownSegments = false;
        this.lastResult = null;
        this.errorMessage = null;
        this.parser = null;
        this.state = 0;
        this.skipDepth = 0;
    }

    /**
     * Create a delegate formatter based on the format passed in parameter.
     */
    public void createDelegate(final int n) {
        // Codes 0, 7, 1, 3, 4 and 5 pick the delegate class, and any other code leaves no
        // delegate. The previous delegate is replaced, not reset, and only the delegates built for
        // codes 0 and 1 receive this formatter's active flag.
        if (n == 0) {
            (this.delegate = new StandardFormatter(this.validating)).setActive(this.isActive());
            final StandardFormatter delimitedFormatter = (StandardFormatter)this.delegate;
            // Strict mode is turned off, and leniency is read from setLenient at this moment.
            delimitedFormatter.setStrictMode(false);
            delimitedFormatter.setLenient(this.lenient);
        }
        else if (n == 7) {
            this.delegate = new DxsSegmentParser();
        }
        else if (n == 1) {
            (this.delegate = new EdiFormatter()).setActive(this.isActive());
        }
        else if (n == 3) {
            this.delegate = new DelimitedFormatter();
        }
        else if (n == 4) {
            this.delegate = new FixedWidthFormatter();
        }
        else if (n == 5) {
            this.delegate = new TextFormatter();
        }
        else {
            this.delegate = null;
        }
    }

    /**
     * Parses an input XML string and returns the segment it produced.
     *
     * @param  text - the input X12 XML string to parse.
     * @param  errors - array whose first entry receives the parse error,
     *             if one occurs.
     * @return The parsed segment, or null if an error occurred.
     */
    public Segment parse(final String text, final String[] errors) {
        // Both outcomes are cleared first so that a result from an earlier call cannot leak into
        // this one.
        this.lastResult = null;
        this.errorMessage = null;
        // The callbacks onStartElement and onEndElement run during this call and set lastResult or
        // errorMessage.
        this.feedParser(text);
        // An error takes precedence over any segment built in the same call.
        if (this.errorMessage != null) {
            if (errors != null && errors.length > 0) {
                errors[0] = this.errorMessage;
            }
            return null;
        }
        return this.lastResult;
    }

    /**
     * Creates an XML text representation of a <code>Segment</code>.
     *
     * @param segment the segment to write.
     * @param lineSeparator text written after each line.
     * @param actualOnly writes only the actual fields and repetitions if set.
     * @param writeCodes outputs <code>Code</code> and <code>Value</code> child elements if set.
     * @param sb the buffer to write to.
     */
    public void writeSegment(final Segment segment, final String lineSeparator, final boolean actualOnly, final boolean writeCodes, final StringBuilder sb) {
        // metaOpened records whether a header's Meta element was opened. That decides whether the
        // final close tag is Meta, leaving the envelope element open for its trailer, or the
        // segment's own element.
        boolean metaOpened = false;
        String name = segment.getName();
        String elementName = name;
        // Trailers write only a tag, and none of their fields. With the default names,
        // "/FunctionalGroup" written inside angle brackets gives "</FunctionalGroup>".
        if (this.matchesSixthColumn(name) || this.matchesFifthColumn(name)) {
            sb.append('<');
            sb.append(name);
            sb.append('>');
            return;
        }
        // A transaction set trailer first closes the loop element the header opened, for example
        // "</TX-Invoice>" followed by "</TransactionSet>", and clears openLoopName.
        if (this.matchesFourthColumn(name)) {
            if (this.openLoopName.length() > 0) {
                sb.append("</");
                sb.append(this.openLoopName);
                sb.append('>');
                sb.append(lineSeparator);
            }
            this.openLoopName = "";
            sb.append('<');
            sb.append(name);
            sb.append('>');
            return;
        }
        if (this.matchesFirstColumn(name)) {
            sb.append('<');
            sb.append(name);
            // The delimiters go on the root element so that onStartElement can rebuild them before
            // any header is parsed.
            this.appendDelimiters(sb);
            if (!EdiUtils.isEmpty(this.getServerUrl())) {
                sb.append(" xmlns=\"");
                sb.append(this.getServerUrl());
                sb.append("\"");
            }
            sb.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
            // When the delegate doesn't support delete, only the opening tag is written, with no
            // Meta and no header fields. onStartElement mirrors this by reusing that delegate with
            // an empty envelope.
            if (this.delegate != null) {
                if (!this.delegate.supportsDelete()) {
                    return;
                }
            }
            sb.append(lineSeparator);
            sb.append('<');
            sb.append("Meta");
            sb.append('>');
            sb.append(lineSeparator);
            metaOpened = true;
        }
        else if (this.matchesSecondColumn(name)) {
            sb.append('<');
            sb.append(name);
            sb.append('>');
            sb.append(lineSeparator);
            sb.append('<');
            sb.append("Meta");
            sb.append('>');
            sb.append(lineSeparator);
            metaOpened = true;
        }
        else if (this.matchesThirdColumn(name)) {
            sb.append('<');
            sb.append(name);
            sb.append('>');
            sb.append(lineSeparator);
            // The loop element is named after the nearest schema ancestor of node type 0 and
            // carries type="TransactionSet". onEndElement looks for that attribute on the parent
            // of the header's Meta element.
            this.openLoopName = findSchemaName(segment.getSchema());
            if (this.openLoopName.length() > 0) {
                sb.append('<');
                sb.append(this.openLoopName);
                sb.append(" ");
                sb.append("type");
                sb.append("=\"");
                sb.append("TransactionSet");
                sb.append("\">");
                sb.append(lineSeparator);
            }
            sb.append('<');
            sb.append("Meta");
            sb.append('>');
            sb.append(lineSeparator);
            metaOpened = true;
        }
        else {
            // Body segment: with outputMode 1, the schema description comes before the element as
            // a comment.
            final SchemaNode info = segment.getSchema();
            if (info != null && this.outputMode == 1) {
                writeComment(info.getDescription(), lineSeparator, sb);
            }
            // When sanitizing changes the name, the raw name is kept as SegmentName so that
            // buildSegment can restore it when the XML is read back.
            elementName = EdiUtils.sanitizeWith(name, 'S');
            if (EdiUtils.isEmpty(segment.getSegmentName()) && !elementName.equals(name)) {
                segment.setSegmentName(name);
            }
            sb.append('<');
            sb.append(elementName);
            sb.append(" ");
            sb.append("type");
            sb.append("=\"");
            sb.append("Segment");
            sb.append("\"");
            if (!EdiUtils.isEmpty(segment.getSegmentName())) {
                sb.append(" ");
                sb.append("SegmentName");
                sb.append("=\"");
                sb.append(segment.getSegmentName());
                sb.append("\"");
            }
            if (info != null && this.outputMode == 0) {
                writeDescAttribute(info.getDescription(), sb);
            }
            sb.append('>');
            sb.append(lineSeparator);
        }
        // previousName is shared by every writeElement and writeComposite call for this segment.
        // This lets adjacent distinct fields that share an element name be told apart from
        // repetitions of one field.
        final String[] previousName = { null };
        // With actualOnly, the counts come from getActualFieldCount and trimRepeats instead of the
        // full field and repeat counts.
        final int fieldCount = actualOnly ? segment.getActualFieldCount() : segment.getFieldCount();
        for (int i = 0; i < fieldCount; ++i) {
            final RepeatingField field = segment.getField(i);
            final int repetitions = actualOnly ? field.trimRepeats() : field.getRepeatCount();
            // A field with no repetitions is still written once, with index -1, so that its
            // current value appears even when empty.
            if (field.isComplex()) {
                if (repetitions > 0) {
                    for (int j = 0; j < repetitions; ++j) {
                        writeComposite(sb, field, j, lineSeparator, previousName, actualOnly, writeCodes);
                    }
                }
                else {
                    writeComposite(sb, field, -1, lineSeparator, previousName, actualOnly, writeCodes);
                }
            }
            else if (repetitions > 0) {
                for (int k = 0; k < repetitions; ++k) {
                    writeElement(sb, field, k, lineSeparator, previousName, writeCodes);
                }
            }
            else {
                writeElement(sb, field, -1, lineSeparator, previousName, writeCodes);
            }
        }
        if (metaOpened) {
            sb.append("</");
            sb.append("Meta");
            sb.append('>');
        }
        else {
            sb.append("</");
            sb.append(elementName);
            sb.append('>');
        }
    }

    /**
     * Returns the pending <code>Segment</code> if it has the given name,
     * otherwise a new <code>Segment</code> with that name.  The pending
     * segment is cleared either way.
     *
     * @param name the name of the Segment to return.
     * @return a pending or new <code>Segment</code> object.
     */
    private Segment getOrCreateSegment(final String name) {
        // A pending segment with a different name is discarded, for example a pending group
        // trailer when the interchange trailer is requested.
        Segment pendingSegment = this.pendingSegment;
        this.pendingSegment = null;
        if (pendingSegment == null || !EdiUtils.equalsNullSafe(pendingSegment.getName(), name)) {
            pendingSegment = new Segment();
            pendingSegment.setName(name);
        }
        return pendingSegment;
    }

    /**
     * Sets up the envelope column names used for X12 XML.
     */
    private void setColumnNames() {
        // The order matters. readValue, skipValue and bindParameter use the first three names;
        // writeNamedField, writeSecondField and writeFirstField use the fourth, fifth and sixth.
        // handleInterchange replaces this array with the delegate's.
        this.columnNames = new String[] { "Interchange", "FunctionalGroup", "TransactionSet", "/TransactionSet", "/FunctionalGroup", "/Interchange" };
    }

    /**
     * Write an XML comment block from the text argument.
     *
     * @param s the text to write inside the <!-- --> block.
     * @param s2 the line terminator to use.
     * @param sb the buffer to write the comment to.
     */
    private void writeComment(final String s, final String s2, final StringBuilder sb) {
        // Null or empty text writes nothing, not even the line separator.
        if (s == null || s.length() <= 0) {
            return;
        }
        sb.append("<!--");
        escapeXml(s, sb);
        sb.append("-->");
        sb.append(s2);
    }

    /**
     * Writes a code and its description as <code>Code</code> and
     * <code>Value</code> child elements, or only the code if
     * <code>asElements</code> is not set.
     *
     * @param code the text value of the code.
     * @param description the description of the code.
     * @param asElements writes the child elements if set.
     * @param sb the string buffer to write the string to.
     */
    private void writeCodeValue(final String code, final String description, final boolean asElements, final StringBuilder sb) {
        // In outputMode 1, the description comment stays on the same line, with no separator after
        // it.
        if (this.outputMode == 1) {
            writeComment(description, "", sb);
        }
        if (asElements) {
            // An empty code or description is written as a self-closing element, so both children
            // always appear; code "A" without a description gives "<Code>A</Code><Value/>".
            if (code == null || code.length() == 0) {
                sb.append("<");
                sb.append("Code");
                sb.append("/>");
            }
            else {
                sb.append("<");
                sb.append("Code");
                sb.append(">");
                sb.append(code);
                sb.append("</");
                sb.append("Code");
                sb.append(">");
            }
            if (description == null || description.length() == 0) {
                sb.append("<");
                sb.append("Value");
                sb.append("/>");
            }
            else {
                sb.append("<");
                sb.append("Value");
                sb.append(">");
                escapeXml(description, sb);
                sb.append("</");
                sb.append("Value");
                sb.append(">");
            }
        }
        else {
            // The code is appended as given; the callers pass text already escaped by escapeXml.
            sb.append(code);
        }
    }

    /**
     * Writes a description as an XML attribute if the description
     * value is non-<code>null</code> and non-empty.
     *
     * @param description the description value.
     * @param sb the buffer to write the data to.
     */
    private void writeDescAttribute(final String description, final StringBuilder sb) {
        if (description == null || description.length() <= 0) {
            return;
        }
        sb.append(" ");
        sb.append("desc");
        sb.append("=\"");
        // Quotes in the description become &quot; through escapeXml, which keeps the attribute
        // well formed.
        escapeXml(description, sb);
        sb.append("\"");
    }

    /**
     * Builds a segment from a parsed XML element.  Child elements become
     * fields, and composite children become components.  Consecutive
     * elements with the same name become repetitions of one field unless
     * they are marked with repeat="false".
     *
     * @param feedElement the element to create the segment from.
     * @return a new segment.
     */
    private Segment buildSegment(final FeedElement feedElement) {
        final Segment segment = new Segment();
        // Prefixes are stripped, and a SegmentName attribute, written by writeSegment when
        // sanitizing changed the name, replaces the element name.
        segment.setName(this.stripPrefix(feedElement.getName()));
        final String segmentName = feedElement.getAttribute("SegmentName");
        if (!EdiUtils.isEmpty(segmentName)) {
            segment.setName(segmentName);
        }
        RepeatingField field = null;
        String previousName = "";
        int previousComposite = 0;
        for (FeedElement child = feedElement.getFirstChild(); child != null; child = child.getNextSibling()) {
            int isNew = 1;
            final String childName = this.stripPrefix(child.getName());
            // A child is composite when it has type="Composite", or when it has children other
            // than exactly a Code element followed by a Value element. So <E01>X</E01> and
            // <E01><Code>X</Code><Value>Text</Value></E01> are both simple.
            int composite = ((!EdiUtils.equalsIgnoreCase(child.getAttribute("type"), "Composite") && (child.getChildCount() <= 0 || (child.getChildCount() == 2 && "Code".equals(child.getChild(0).getName()) && "Value".equals(child.getChild(1).getName())))) ? 0 : 1);
            final boolean noRepeat = EdiUtils.equalsIgnoreCase(child.getAttribute("repeat"), "false");
            // A child with the same name and the same simple or composite kind as the previous
            // child adds a repetition to that field instead of a new field. repeat="false" forces
            // a new field, which matches what writeElement and writeComposite emit.
            if (!noRepeat && field != null && previousName.equals(childName) && previousComposite == composite) {
                isNew = 0;
                field.addRepeat();
            }
            else {
                field = new RepeatingField();
                field.setName(childName);
                previousName = childName;
                previousComposite = composite;
            }
            // Each grandchild becomes a component, and its own children become subcomponents;
            // anything nested deeper is not read.
            if (composite != 0) {
                for (int i = 0; i < child.getChildCount(); ++i) {
                    final FeedElement grandChild = child.getChild(i);
                    final Component component = new Component();
                    component.setName(this.stripPrefix(grandChild.getName()));
                    int subComposite;
                    if (EdiUtils.equalsIgnoreCase(grandChild.getAttribute("type"), "Composite")) {
                        subComposite = 1;
                    }
                    else {
                        subComposite = ((grandChild.getChildCount() <= 0 || (grandChild.getChildCount() == 2 && "Code".equals(grandChild.getChild(0).getName()) && "Value".equals(grandChild.getChild(1).getName()))) ? 0 : 1);
                    }
                    if (subComposite != 0) {
                        for (int j = 0; j < grandChild.getChildCount(); ++j) {
                            final FeedElement leaf = grandChild.getChild(j);
                            final Component subComponent = new Component();
                            subComponent.setName(this.stripPrefix(leaf.getName()));
                            subComponent.setValue(leaf.getText());
                            component.addSubComponent(subComponent);
                        }
                    }
                    else if (grandChild.getChildCount() <= 0) {
                        component.setValue(grandChild.getText());
                    }
                    else {
                        // For a Code/Value pair, only the Code text is kept as the component's
                        // value.
                        component.setValue(grandChild.getChild(0).getText());
                    }
                    field.addComponent(component);
                }
            }
            else if (child.getChildCount() <= 0) {
                field.setCurrentValue(child.getText());
            }
            else {
                // As with components, a Code/Value child pair yields the Code text as the value.
                field.setCurrentValue(child.getChild(0).getText());
            }
            // When a repetition was added instead, the field is already in the segment.
            if (isNew != 0) {
                segment.addField(field);
            }
        }
        return segment;
    }

    /**
     * Writes a composite data element to the buffer as nested XML
     * elements, at most two levels deep.
     *
     * @param sb the buffer to write the data to.
     * @param field the repeating field to write.
     * @param index the zero-based repetition index being
     *        written (-1 if only one repetition of the element exists).
     * @param lineSeparator the characters to write at
     *        the end of a line.
     * @param previousName a value holder between calls to this method
     *        holding the name of the last element written.
     * @param actualOnly writes only the actual components if set.
     * @param writeCodes writes code values as child elements if set.
     */
    private void writeComposite(final StringBuilder sb, final RepeatingField field, final int index, final String lineSeparator, final String[] previousName, final boolean actualOnly, final boolean writeCodes) {
        // setNillable runs before any value is read, both here for the composite and below for
        // each component and subcomponent.
        final ColumnDescriptor descriptor = field.getSchema();
        field.setNillable(this.stripEmpty);
        final String compositeName = EdiUtils.sanitize(field.getDisplayName());
        if (descriptor != null && this.outputMode == 1) {
            writeComment(descriptor.getAlias(), lineSeparator, sb);
        }
        sb.append("<");
        sb.append(compositeName);
        sb.append(" ");
        sb.append("type");
        sb.append("=\"");
        sb.append("Composite");
        sb.append("\"");
        // The first repetition of a composite whose name equals the previous element's name gets
        // repeat="false", so buildSegment starts a new field. Later repetitions (index > 0) carry
        // no attribute and are merged back as repetitions.
        if (!EdiUtils.equalsNullSafe(previousName[0], compositeName)) {
            previousName[0] = compositeName;
        }
        else if (index == -1 || index == 0) {
            sb.append(" ");
            sb.append("repeat");
            sb.append("=\"");
            sb.append("false");
            sb.append("\"");
        }
        if (descriptor != null && this.outputMode == 0) {
            writeDescAttribute(descriptor.getAlias(), sb);
        }
        sb.append(">");
        sb.append(lineSeparator);
        // Index -1 keeps the field's current repetition.
        if (index != -1) {
            field.setRepeatIndex(index);
        }
        // With actualOnly, only the components counted by countPresentComponents are written.
        for (int componentCount = actualOnly ? field.countPresentComponents() : field.getComponentCount(), i = 0; i < componentCount; ++i) {
            final Component component = field.getComponent(i);
            component.setNillable(this.stripEmpty);
            String componentName = EdiUtils.sanitize(component.getName());
            // Unnamed components are numbered from 1 after the composite, so the second one of
            // "C001" becomes "C001.2"; subcomponents are numbered the same way after the component
            // name.
            if (componentName.length() <= 0) {
                componentName = compositeName + "." + (i + 1);
            }
            final ColumnDescriptor componentDescriptor = component.getSchema();
            // Only a component whose descriptor reports isRecord is written with subcomponents.
            final boolean isComposite = componentDescriptor != null && componentDescriptor.isRecord();
            if (componentDescriptor != null && this.outputMode == 1) {
                writeComment(componentDescriptor.getAlias(), lineSeparator, sb);
            }
            sb.append("<");
            sb.append(componentName);
            if (componentDescriptor != null && this.outputMode == 0) {
                writeDescAttribute(componentDescriptor.getAlias(), sb);
            }
            if (isComposite) {
                sb.append(" ");
                sb.append("type");
                sb.append("=\"");
                sb.append("Composite");
                sb.append("\"");
            }
            sb.append(">");
            StringBuilder valueText = new StringBuilder();
            if (!isComposite) {
                escapeXml(component.getValue(), valueText);
                // The descriptor is cast to SimpleDescriptor here. For a code list, writeCodeValue
                // writes the value, with Code/Value children when writeCodes is set, and valueText
                // is nulled so the plain value isn't written twice.
                if (componentDescriptor != null && (this.outputMode == 1 || writeCodes)) {
                    final SimpleDescriptor fieldDescriptor = (SimpleDescriptor)componentDescriptor;
                    final String codeDescription = fieldDescriptor.lookupCode(component.getValue());
                    if (fieldDescriptor.isCodeList()) {
                        writeCodeValue(valueText.toString(), codeDescription, writeCodes, sb);
                        valueText = null;
                    }
                }
            }
            else {
                final int subCount = actualOnly ? component.countPresentSubComponents() : component.getSubComponentCount();
                // A line break follows the open tag only when subcomponents come next, which keeps
                // an empty composite component on one line.
                if (subCount > 0) {
                    sb.append(lineSeparator);
                }
                for (int k = 0; k < subCount; ++k) {
                    final Component subComponent = component.getSubComponent(k);
                    subComponent.setNillable(this.stripEmpty);
                    String subName = EdiUtils.sanitize(subComponent.getName());
                    if (subName.length() <= 0) {
                        subName = componentName + "." + (k + 1);
                    }
                    final SimpleDescriptor subDescriptor = (SimpleDescriptor)subComponent.getSchema();
                    if (subDescriptor != null && this.outputMode == 1) {
                        writeComment(subDescriptor.getAlias(), lineSeparator, sb);
                    }
                    sb.append("<");
                    sb.append(subName);
                    if (subDescriptor != null && this.outputMode == 0) {
                        writeDescAttribute(subDescriptor.getAlias(), sb);
                    }
                    sb.append(">");
                    StringBuilder subValueText = new StringBuilder();
                    escapeXml(subComponent.getValue(), subValueText);
                    if (subDescriptor != null && (this.outputMode == 1 || writeCodes)) {
                        final String subCodeDescription = subDescriptor.lookupCode(subComponent.getValue());
                        if (subDescriptor.isCodeList()) {
                            writeCodeValue(subValueText.toString(), subCodeDescription, writeCodes, sb);
                            subValueText = null;
                        }
                    }
                    if (subValueText != null) {
                        sb.append(subValueText.toString());
                    }
                    sb.append("</");
                    sb.append(subName);
                    sb.append(">");
                    sb.append(lineSeparator);
                }
            }
            // For composite components, valueText is still an empty builder, so nothing extra is
            // appended.
            if (valueText != null) {
                sb.append(valueText.toString());
            }
            sb.append("</");
            sb.append(componentName);
            sb.append(">");
            sb.append(lineSeparator);
        }
        sb.append("</");
        sb.append(compositeName);
        sb.append(">");
        sb.append(lineSeparator);
    }

    /**
     * Writes a simple data element to the buffer as an XML element.
     *
     * @param sb the buffer to write the data to.
     * @param field the repeating field to write.
     * @param index the zero-based index of the repetition
     *            to write or -1 to write the current one.
     * @param lineSeparator the characters to write at
     *            the end of a line.
     * @param previousName a value holder between calls to this method
     *        holding the name of the last element written.
     * @param writeCodes writes code values as child elements if set.
     */
    private void writeElement(final StringBuilder sb, final RepeatingField field, final int index, final String lineSeparator, final String[] previousName, final boolean writeCodes) {
        // Selects the repetition whose value getCurrentValue returns below.
        if (index != -1) {
            field.setRepeatIndex(index);
        }
        final SimpleDescriptor fieldDescriptor = (SimpleDescriptor)field.getSchema();
        if (fieldDescriptor != null && this.outputMode == 1) {
            writeComment(fieldDescriptor.getAlias(), lineSeparator, sb);
        }
        field.setNillable(this.stripEmpty);
        final String elementName = EdiUtils.sanitize(field.getDisplayName());
        sb.append("<");
        sb.append(elementName);
        // Same rule as in writeComposite: only the first repetition of a name that matches the
        // previous element gets repeat="false".
        if (!elementName.equals(previousName[0])) {
            previousName[0] = elementName;
        }
        else if (index == -1 || index == 0) {
            sb.append(" ");
            sb.append("repeat");
            sb.append("=\"");
            sb.append("false");
            sb.append("\"");
        }
        if (fieldDescriptor != null && this.outputMode == 0) {
            writeDescAttribute(fieldDescriptor.getAlias(), sb);
        }
        StringBuilder valueText = new StringBuilder();
        escapeXml(field.getCurrentValue(), valueText);
        // For an empty value, a code-list element written with writeCodes gets empty Code and
        // Value children. Otherwise the element closes itself, with xsi:nil="true" when the schema
        // is specified and requires at least one character.
        if (valueText.length() <= 0) {
            if (writeCodes && fieldDescriptor != null && fieldDescriptor.isCodeList()) {
                sb.append(">");
                writeCodeValue("", "", writeCodes, sb);
                sb.append("</");
                sb.append(elementName);
                sb.append(">");
            }
            else {
                sb.append((fieldDescriptor != null && !fieldDescriptor.isUnspecified() && fieldDescriptor.getMinLength() > 0) ? " xsi:nil=\"true\"/>" : "/>");
            }
        }
        else {
            sb.append(">");
            // Record descriptors skip the code lookup, so their value is written as plain escaped
            // text.
            if (fieldDescriptor != null && (this.outputMode == 1 || writeCodes) && !fieldDescriptor.isRecord()) {
                final SimpleDescriptor fieldDescriptor2 = fieldDescriptor;
                final String codeDescription = fieldDescriptor2.lookupCode(field.getCurrentValue());
                if (fieldDescriptor2.isCodeList()) {
                    writeCodeValue(valueText.toString(), codeDescription, writeCodes, sb);
                    valueText = null;
                }
            }
            if (valueText != null) {
                sb.append(valueText.toString());
            }
            sb.append("</");
            sb.append(elementName);
            sb.append(">");
        }
        sb.append(lineSeparator);
    }

    /**
     * Appends the current delimiters to the root element in the form
     * Delimiters="{values}".  A missing release character or repetition
     * separator is written as a space.
     */
    private void appendDelimiters(final StringBuilder sb) {
        // When writeDelimiters is off, the root element gets no Delimiters attribute, and
        // onStartElement then sets useDelimiters to false.
        if (!this.writeDelimiters) {
            return;
        }
        final DelimiterSet settings = this.getSettings();
        if (settings != null && !settings.isUnset()) {
            // The escape character is written only when a delegate exists and its type is neither
            // 0 nor 7; in every other case a space takes its place.
            final char char1 = (this.delegate != null && this.delegate.getType() != 0 && this.delegate.getType() != 7) ? settings.getEscapeCharacter() : ' ';
            char rowDelimiter = settings.getRepetitionDelimiter();
            if (rowDelimiter == '\0') {
                rowDelimiter = ' ';
            }
            // The order is component, field, '.', escape, repetition, then the row terminator if
            // set. For example, ':', '+', escape '?', no repetition delimiter and terminator '\''
            // give ":+.? '", which is written as ":+.? &apos;".
            String string = "" + settings.getComponentDelimiter() + settings.getFieldDelimiter() + '.' + char1 + rowDelimiter;
            final char terminator = settings.getRowDelimiter();
            if (terminator != '\0') {
                string += terminator;
            }
            sb.append(" ");
            sb.append("Delimiters");
            sb.append("=\"");
            escapeXml(string, sb);
            sb.append("\"");
        }
    }

    /**
     * Walks up from the segment's schema to the first node of type 0 and names it with
     * schemaNameOf. When no such node exists, including a segment without a schema, the fixed name
     * "TX-NoSchema" is used.
     */
    private String findSchemaName(SchemaNode node) {
        while (true) {
            if (node == null) {
                return "TX-NoSchema";
            }
            else if (node.getNodeType() == 0) {
                return schemaNameOf((SchemaElement)node);
            }
            else {
                node = node.getParent();
            }
        }
    }

    /**
     * Drops everything up to and including the first character with code 58. A name where that
     * character is absent, or is the first character, is returned unchanged.
     */
    private String stripPrefix(final String s) {
        final int index = s.indexOf(58);
        if (index > 0) {
            return s.substring(index + 1);
        }
        return s;
    }

    // escape entities to valid xml
    public static void escapeXml(final String s, final StringBuilder sb) {
        // Copies runs of plain characters as whole substrings, and replaces each of < > & ' " and
        // each control character 0 to 31 with an entity. For example "a<b" gives "a&lt;b", and a
        // control character gives "&#x", the upper-cased ArrayUtils.toHex text, and ";".
        int beginIndex = 0;
        // s must not be null, because its length is read.
        final int length = s.length();
        int i;
        char ch;
        for (i = 0; i < length; ++i) {
            ch = s.charAt(i);
            if (ch == '<') {
                if (i > beginIndex) {
                    sb.append(s.substring(beginIndex, i));
                }
                sb.append("&lt;");
                beginIndex = i + 1;
            }
            else if (ch == '>') {
                if (i > beginIndex) {
                    sb.append(s.substring(beginIndex, i));
                }
                sb.append("&gt;");
                beginIndex = i + 1;
            }
            else if (ch == '&') {
                if (i > beginIndex) {
                    sb.append(s.substring(beginIndex, i));
                }
                sb.append("&amp;");
                beginIndex = i + 1;
            }
            else if (ch == '\'') {
                if (i > beginIndex) {
                    sb.append(s.substring(beginIndex, i));
                }
                sb.append("&apos;");
                beginIndex = i + 1;
            }
            else if (ch == '\"') {
                if (i > beginIndex) {
                    sb.append(s.substring(beginIndex, i));
                }
                sb.append("&quot;");
                beginIndex = i + 1;
            }
            else if (ch >= '\0' && ch <= '\u001f') {
                // control characters
                if (i > beginIndex) {
                    sb.append(s.substring(beginIndex, i));
                }
                sb.append("&#x" + ArrayUtils.toHex(ch).toUpperCase() + ";");
                beginIndex = i + 1;
            }
        }

        // beginIndex 0 means nothing was replaced, so the whole string is appended in one step;
        // otherwise only the tail after the last entity is appended.
        if (beginIndex == 0) {
            sb.append(s);
        }
        else if (i > beginIndex) {
            sb.append(s.substring(beginIndex, i));
        }
    }

    /**
     * Reverses the five named entities that escapeXml writes; any other '&' sequence, numeric ones
     * included, is left as it is. For "a&lt;b", the '&' at index 1 finds ';' at 4, "a" and "<" are
     * appended, i jumps to 4, and the tail "b" gives "a<b".
     */
    private static String unescapeXml(final String s) {
        final StringBuilder sb = new StringBuilder();
        int beginIndex = 0;
        int i;
        for (i = 0; i < s.length(); ++i) {
            final char ch = s.charAt(i);
            if (ch == '&') {
                final int index = s.indexOf(";", i);
                if (index > i) {
                    final String entity = s.substring(i, index + 1);
                    if (entity.equals("&lt;")) {
                        if (i > beginIndex) {
                            sb.append(s.substring(beginIndex, i));
                        }
                        sb.append("<");
                        i = index;
                        beginIndex = index + 1;
                    }
                    else if (entity.equals("&gt;")) {
                        if (i > beginIndex) {
                            sb.append(s.substring(beginIndex, i));
                        }
                        sb.append(">");
                        i = index;
                        beginIndex = index + 1;
                    }
                    else if (entity.equals("&amp;")) {
                        if (i > beginIndex) {
                            sb.append(s.substring(beginIndex, i));
                        }
                        sb.append("&");
                        i = index;
                        beginIndex = index + 1;
                    }
                    else if (entity.equals("&apos;")) {
                        if (i > beginIndex) {
                            sb.append(s.substring(beginIndex, i));
                        }
                        sb.append("'");
                        i = index;
                        beginIndex = index + 1;
                    }
                    else if (entity.equals("&quot;")) {
                        if (i > beginIndex) {
                            sb.append(s.substring(beginIndex, i));
                        }
                        sb.append("\"");
                        i = index;
                        beginIndex = index + 1;
                    }
                }
            }
        }
        // When nothing was replaced, the input itself is returned.
        if (beginIndex == 0) {
            return s;
        }
        if (i > beginIndex) {
            sb.append(s.substring(beginIndex, i));
        }
        return sb.toString();
    }

    /**
     * The "TX-" prefix names loop elements; a schema element named "Invoice" gives "TX-Invoice".
     */
    public static String schemaNameOf(final SchemaElement schemaElement) {
        return "TX-" + schemaElement.getName();
    }

    /**
     * Create the XML parser if needed and parse the string.
     *
     * @param s The X12 XML String to parse.
     */
    private void feedParser(final String s) {
        // One parser serves every parse call until clearState or reset sets it to null, and its
        // options are fixed when it is built. Building the tree lets the end callbacks read each
        // element's attributes and children through getCurrentElement.
        if (this.parser == null) {
            (this.parser = new XmlParser(this, new Object())).setBuildTree(true);
            this.parser.setNamespaceAware(false);
            this.parser.setLenient(this.allowUnknownSegments);
            this.parser.setPreserveWhitespace(false);
        }
        this.parser.parse(s);
    }

    /**
     * Handles the start of an element.  Called by the parser.
     */
    @Override
    public void onStartElement(final String uri, final String localName, final String qName, final boolean hasAttributes) {
        // Inside a body segment, only the nesting depth is tracked; the segment is built from the
        // tree when its own end tag arrives.
        if (this.state == 2) {
            ++this.skipDepth;
            return;
        }
        switch (this.state) {
            case 0: {
                // Outside a transaction set body, start tags matter only for the root Interchange
                // element and for headers supplied in advance through the header texts.
                final String elementName = this.stripPrefix(localName);
                if (elementName.equals("Interchange")) {
                    // Cleared first so that delimiters from an earlier interchange don't carry
                    // over.
                    this.useDelimiters = false;
                    final String delimiters = this.parser.getAttribute("Delimiters");
                    // 8 - 3 = 5, so an attribute of at least five characters is unescaped,
                    // prefixed with "UNA" and parsed into the settings, which applySettings then
                    // installs.
                    if (delimiters.length() >= 8 - "UNA".length()) {
                        final DelimiterSet settings = this.getSettings();
                        UnaParser.parse("UNA" + unescapeXml(delimiters), settings, true);
                        this.applySettings(settings);
                        this.useDelimiters = true;
                    }
                    FeedElement feedElement = null;
                    // A delegate that doesn't support delete is kept and given an empty envelope,
                    // matching writeSegment, which writes no Meta for it. Otherwise a preset
                    // interchangeText is parsed into a tree and handled now; without one, the
                    // header waits for the end of its Meta element.
                    final boolean reuseDelegate = this.delegate != null && !this.delegate.supportsDelete();
                    if (reuseDelegate || this.interchangeText.length() > 0) {
                        if (!reuseDelegate) {
                            feedElement = parseSegmentTree(this.interchangeText, this.allowUnknownSegments);
                        }
                        this.handleInterchange(feedElement, reuseDelegate);
                        if (feedElement != null) {
                            feedElement.release();
                        }
                    }
                }
                else if (this.functionalGroupText.length() > 0 && elementName.equals("FunctionalGroup")) {
                    final FeedElement segmentTree = parseSegmentTree(this.functionalGroupText, this.allowUnknownSegments);
                    this.handleFunctionalGroup(segmentTree);
                    // Trees from parseSegmentTree are released once they are handled.
                    segmentTree.release();
                }
                else if (this.transactionSetText.length() > 0 && EdiUtils.equalsIgnoreCase(this.parser.getAttribute("type"), "TransactionSet")) {
                    final FeedElement segmentTree2 = parseSegmentTree(this.transactionSetText, this.allowUnknownSegments);
                    this.handleTransactionSet(segmentTree2, this.parser.getCurrentElement());
                    segmentTree2.release();
                    this.state = 1;
                }
                break;
            }
            case 1: {
                // Inside a transaction set, elements typed Loop, or untyped with "Loop" in their
                // name, are passed over so that their children are read as segments. An empty type
                // or "Segment" opens a body segment (state 2); any other type records an error and
                // stays in state 1.
                String type = this.parser.getAttribute("type");
                if (type.length() == 0 && localName.contains("Loop")) {
                    type = "Loop";
                }
                if (EdiUtils.equalsIgnoreCase(type, "Loop")) {
                    break;
                }
                if (type.length() > 0 && !EdiUtils.equalsIgnoreCase(type, "Segment")) {
                    this.errorMessage = "Invalid type value (" + type + "), it must be " + "TransactionSet" + ", " + "Loop" + ", or " + "Segment" + ".";
                    break;
                }
                this.state = 2;
                this.skipDepth = 0;
                break;
            }
        }
    }

    /**
     * Handles the end of an element.  Called by the parser.
     */
    @Override
    public void onEndElement(final String uri, final String localName, final String qName, final boolean hasAttributes) {
        // In state 2, each nested end tag only lowers skipDepth. For <REF><REF01/></REF>: REF
        // leaves the depth at 0, REF01's start raises it to 1, and its end lowers it to 0 and
        // returns. REF's end then finds 0, lowers it to -1 and falls through to build the segment.
        if (this.state == 2 && this.skipDepth-- > 0) {
            return;
        }
        switch (this.state) {
            case 0:
                final String elementName = this.stripPrefix(localName);
                // The end of a Meta element completes a header, and its parent's name or type says
                // which envelope it belongs to. A Meta element with any other parent, or with
                // none, is built as an ordinary segment.
                if (EdiUtils.equalsIgnoreCase(elementName, "Meta")) {
                    final FeedElement parent = this.parser.getCurrentElement().getParent();
                    if (parent != null) {
                        final String parentName = this.stripPrefix(parent.getName());
                        if (parentName.equals("Interchange")) {
                            this.handleInterchange(this.parser.getCurrentElement(), this.delegate != null && !this.delegate.supportsDelete());
                        }
                        else if (parentName.equals("FunctionalGroup")) {
                            this.handleFunctionalGroup(this.parser.getCurrentElement());
                        }
                        else if (EdiUtils.equalsIgnoreCase(parent.getAttribute("type"), "TransactionSet")) {
                            this.handleTransactionSet(this.parser.getCurrentElement(), parent);
                            this.state = 1;
                        }
                        else {
                            this.lastResult = this.buildSegment(this.parser.getCurrentElement());
                        }
                    }
                    else {
                        this.lastResult = this.buildSegment(this.parser.getCurrentElement());
                    }
                    // Each handled element is released from the built tree with releaseCurrent.
                    this.parser.releaseCurrent(true);
                    break;
                }
                // Outside a transaction set body, segment elements are accepted only as group or
                // interchange trailers, kept as pendingSegment for the closing envelope, or as a
                // TA1 when the delegate's type is 0. Anything else throws.
                if (EdiUtils.equalsIgnoreCase(this.parser.getCurrentElement().getAttribute("type"), "Segment")) {
                    final Segment segment = this.buildSegment(this.parser.getCurrentElement());
                    if (elementName.equals(this.getFifthColumn()) || elementName.equals(this.getSixthColumn())) {
                        this.pendingSegment = segment;
                        break;
                    }
                    if (this.delegate != null && this.delegate.getType() == 0 && elementName.equals("TA1")) {
                        this.lastResult = segment;
                        break;
                    }
                    throw new DriverException(1014, "Invalid input: Document contains incomplete segments.");
                }
                else if (elementName.equals("TransactionSet")) {
                    this.parser.releaseCurrent(true);
                    break;
                }
                else if (elementName.equals("FunctionalGroup")) {
                    // The group trailer reuses a pending trailer parsed from the XML, if there is
                    // one, and the delegate fills it from groupEnvelope and the number of
                    // transaction sets. A delegate must be set by this point.
                    this.lastResult = this.getOrCreateSegment(this.getFifthColumn());
                    this.delegate.writeSecondField(this.groupEnvelope, this.lastResult, this.transactionSetCount);
                    this.parser.releaseCurrent(true);
                    this.groupEnvelope = null;
                    break;
                }
                else {
                    if (elementName.equals("Interchange")) {
                        this.lastResult = this.getOrCreateSegment(this.getSixthColumn());
                        // The interchange trailer gets the group count, or the transaction set
                        // count when the interchange has no groups; 2 groups give 2, while no
                        // groups and 3 sets give 3.
                        this.delegate.writeFirstField(this.interchangeEnvelope, this.lastResult, (this.functionalGroupCount == 0) ? this.transactionSetCount : this.functionalGroupCount);
                        this.parser.releaseCurrent(true);
                        this.interchangeEnvelope = null;
                        break;
                    }
                    break;
                }
            case 1:
                // Only the end of the type="TransactionSet" element closes the set. The trailer
                // gets segmentCount + 2, so 5 body segments give 7, and the state returns to 0.
                // Ends of loop elements are simply released.
                if (EdiUtils.equalsIgnoreCase(this.parser.getCurrentElement().getAttribute("type"), "TransactionSet")) {
                    this.lastResult = this.getOrCreateSegment(this.getFourthColumn());
                    this.delegate.writeNamedField(null, this.transactionSetEnvelope, this.lastResult, this.segmentCount + 2);
                    this.state = 0;
                    this.transactionSetEnvelope = null;
                }
                this.parser.releaseCurrent(true);
                break;
            case 2:
                // A finished body segment named like a trailer is held as pendingSegment instead
                // of being returned or counted; any other segment becomes the result and raises
                // segmentCount.
                final Segment segment2 = this.buildSegment(this.parser.getCurrentElement());
                if (segment2.getName().equals(this.getFourthColumn()) || segment2.getName().equals(this.getFifthColumn()) || segment2.getName().equals(this.getSixthColumn())) {
                    this.pendingSegment = segment2;
                }
                else {
                    this.lastResult = segment2;
                    ++this.segmentCount;
                }
                this.state = 1;
                this.parser.releaseCurrent(true);
                break;
        }
    }

    /**
     * This callback and the ones below are not used. Values and attributes are read from the built
     * tree when elements end, and parser error reports are ignored here.
     */
    @Override
    public void onAttributes(final String name, final String[] values) {
    }

    @Override
    public void onAttribute(final String name, final String value) {
    }

    @Override
    public void onNamespace(final String prefix, final String uri) {
    }

    @Override
    public void onText(final String text) {
    }

    @Override
    public void onEntity(final String text) {
    }

    @Override
    public void onCdata(final String text) {
    }

    @Override
    public void onProcessingInstruction(final String text) {
    }

    @Override
    public void onComment(final String text) {
    }

    @Override
    public void onDeclaration(final String text) {
    }

    @Override
    public void onError(final int code, final String message) {
    }

    /**
     * Creates a delegate formatter from the name of the first segment of
     * the interchange header (ISA, DXS, UNB, STX or FHS) and builds the
     * interchange envelope segment.  If delimiters were read from the XML,
     * the escape character is cleared for ISA and DXS interchanges.
     *
     * @param feedElement the interchange header element.
     * @param reuseDelegate keeps the current delegate if set.
     */
    private void handleInterchange(final FeedElement feedElement, final boolean reuseDelegate) {
        // The name prefix of the header's first child decides which delegate is built. An empty
        // header is allowed only when the delegate's type is already 5, and it is then read as
        // FHS.
        if (!reuseDelegate && feedElement != null) {
            final FeedElement first = feedElement.getChild(0);
            String firstName;
            if (first == null) {
                if (this.delegate == null || this.delegate.getType() != 5) {
                    throw new DriverException(1014, "Invalid input: Document contains incomplete segments.");
                }
                firstName = "FHS";
            }
            else {
                firstName = this.stripPrefix(first.getName());
            }
            if (firstName.startsWith("ISA")) {
                this.createDelegate(0);
                // The envelope names switch to the delegate's, so writeSegment, getOrCreateSegment
                // and the trailer checks in onEndElement use them from here on.
                this.columnNames = this.delegate.getColumnNames();
                // For ISA and DXS, delimiters read from the XML are copied, the copy's escape
                // character is cleared, and the copy is installed with applySettings.
                if (this.useDelimiters) {
                    final DelimiterSet settings = new DelimiterSet();
                    settings.copyFrom(this.getSettings());
                    settings.setEscapeCharacter('\0');
                    this.applySettings(settings);
                }
            }
            else if (firstName.startsWith("DXS")) {
                this.createDelegate(7);
                this.columnNames = this.delegate.getColumnNames();
                if (this.useDelimiters) {
                    final DelimiterSet settings2 = new DelimiterSet();
                    settings2.copyFrom(this.getSettings());
                    settings2.setEscapeCharacter('\0');
                    this.applySettings(settings2);
                }
            }
            else if (firstName.startsWith("UNB")) {
                this.createDelegate(1);
                this.columnNames = this.delegate.getColumnNames();
            }
            else if (firstName.startsWith("STX")) {
                this.createDelegate(3);
                this.columnNames = this.delegate.getColumnNames();
            }
            else if (firstName.startsWith("FHS")) {
                this.createDelegate(5);
                this.columnNames = this.delegate.getColumnNames();
            }
            else {
                this.createDelegate(-1);
            }
            // When no delegate was made, or the first child doesn't start with the delegate's
            // first column name, no envelope is built and the counters are left as they were.
            if (this.delegate == null || !firstName.startsWith(this.delegate.getFirstColumn())) {
                return;
            }
        }
        else {
            // With no header tree and no delegate to reuse, there is nothing to build.
            if (!reuseDelegate) {
                return;
            }
            this.columnNames = this.delegate.getColumnNames();
        }
        // A reused delegate gets an empty segment when no tree is given; in either case the
        // envelope takes the delegate's first column name.
        this.interchangeEnvelope = (feedElement == null) ? new Segment() : this.buildSegment(feedElement);
        this.interchangeEnvelope.setName(this.delegate.getFirstColumn());
        this.pendingSegment = null;
        // For an EdiFormatter delegate, the second component of a composite first field supplies
        // the version, when that component is non-empty.
        if (this.delegate instanceof EdiFormatter) {
            final RepeatingField firstField = this.interchangeEnvelope.getField(0);
            if (firstField != null && firstField.isComplex()) {
                final String version = firstField.getComponent(1).getValue();
                if (!ArrayUtils.isNullOrEmpty(version)) {
                    ((EdiFormatter)this.delegate).setVersion(version);
                }
            }
        }
        // The counters restart for the new interchange, and the envelope becomes the current parse
        // call's result.
        this.segmentCount = 0;
        this.transactionSetCount = 0;
        this.functionalGroupCount = 0;
        this.lastResult = this.interchangeEnvelope;
    }

    /**
     * Builds the functional group envelope segment from an XML
     * functional group header element.
     *
     * @param group the functional group header element.
     */
    private void handleFunctionalGroup(final FeedElement group) {
        // A group requires an interchange envelope that has already been built, and a header
        // element with at least one child.
        if (this.interchangeEnvelope == null) {
            throw new DriverException(1014, "Invalid input: Document contains incomplete segments.");
        }
        if (group != null) {
            final FeedElement first = group.getChild(0);
            if (first == null) {
                throw new DriverException(1014, "Invalid input: Document contains incomplete segments.");
            }
            final String firstName = this.stripPrefix(first.getName());
            // A first child that doesn't start with the delegate's second column name is ignored
            // without error, and no group envelope is opened.
            if (this.delegate != null && firstName.startsWith(this.delegate.getSecondColumn())) {
                this.groupEnvelope = this.buildSegment(group);
                this.groupEnvelope.setName(this.delegate.getSecondColumn());
                this.pendingSegment = null;
                // Opening a group restarts the transaction set and segment counts that its trailer
                // uses.
                ++this.functionalGroupCount;
                this.segmentCount = 0;
                this.transactionSetCount = 0;
                this.lastResult = this.groupEnvelope;
            }
        }
    }

    /**
     * Builds the transaction set envelope segment from an XML
     * transaction set header element.  Fails if the element lies inside
     * a functional group that was not opened.
     *
     * @param transactionSet the transaction set header element.
     * @param parent the element whose ancestors are checked.
     */
    private void handleTransactionSet(final FeedElement transactionSet, final FeedElement parent) {
        if (this.interchangeEnvelope == null) {
            throw new DriverException(1014, "Invalid input: Document contains incomplete segments.");
        }
        // With no group open, a transaction set header inside a FunctionalGroup element is
        // rejected, because that group's header was never handled. Sets placed directly in the
        // interchange pass this check.
        if (this.groupEnvelope == null && parent != null) {
            for (FeedElement ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
                final String ancestorName = this.stripPrefix(ancestor.getName());
                if ("FunctionalGroup".equals(ancestorName)) {
                    throw new DriverException(1014, "Invalid input: Document contains incomplete segments.");
                }
            }
        }
        // Each handled header raises transactionSetCount and restarts segmentCount for its
        // trailer.
        if (this.delegate != null && transactionSet != null) {
            this.transactionSetEnvelope = this.buildSegment(transactionSet);
            this.transactionSetEnvelope.setName(this.delegate.getThirdColumn());
            this.pendingSegment = null;
            ++this.transactionSetCount;
            this.segmentCount = 0;
            this.lastResult = this.transactionSetEnvelope;
        }
    }

    /**
     * Uses a separate parser with no listener, so parsing header text doesn't disturb the main
     * parser or the state machine. It returns the element selected by "/[1]", and the caller
     * releases it.
     */
    private static FeedElement parseSegmentTree(final String text, final boolean lenient) {
        final XmlParser clientEngine = new XmlParser(null, new Object());
        clientEngine.setBuildTree(true);
        clientEngine.setNamespaceAware(false);
        clientEngine.setLenient(lenient);
        clientEngine.parse(text);
        return clientEngine.selectElement("/[1]");
    }
}
