/*
 * Turns parsed EDI segments into a tree of tags written through a JsonTreeWriter, and turns XML
 * text back into segments. Most formatting calls go to a delegate formatter picked by
 * createDelegate, with blank or inherited defaults while there is none. On input, takeValue feeds
 * text to an XmlParser whose callbacks enterState, setValue and exitState walk an EdiStateMachine,
 * and a finished document is taken from the current state. On output, writeElement runs once per
 * segment in stream order, and the flags firstGroup, firstTransactionSet, segmentsOpen and
 * inSegment carry nesting between calls to decide which wrapper tags open or close.
 */
package ZenteVan;

/** Reads and writes EDI interchanges as XML */
class EdiXmlWriter extends AbstractFormatter implements EdiEventHandler {
  /** Tag names used in the XML output */
  public String transactionSetTag = "transactionsets";

  /**
   * These container names are fixed; setTagPrefix changes only the six names from metaTag to
   * delimitersTag.
   */
  public String functionalGroupTag = "functionalgroups";
  public String segmentTag = "segments";
  public String metaTag = "meta";
  public String typeTag = "type";
  public String descTag = "desc";
  public String valueTag = "value";
  public String nameTag = "name";
  public String delimitersTag = "delimiters";

  /**
   * Only the first character of the prefix is kept, so "xyz" yields "xmeta", "xtype" and so on; an
   * empty prefix restores the plain names, and a null prefix fails at length().
   */
  public void setTagPrefix(String tagPrefix) {
    if (tagPrefix.length() > 1) tagPrefix = tagPrefix.substring(0, 1);
    metaTag = tagPrefix + "meta";
    typeTag = tagPrefix + "type";
    descTag = tagPrefix + "desc";
    valueTag = tagPrefix + "value";
    nameTag = tagPrefix + "name";
    delimitersTag = tagPrefix + "delimiters";
  }

  /** The formatter for the detected EDI format */
  private AbstractFormatter delegate;

  /**
   * validating and matchCase reach only a StandardFormatter made by createDelegate; done turns
   * true once exitState applies una settings.
   */
  private boolean validating;
  private boolean matchCase;
  private boolean done;
  /**
   * Applied to every field, component and sub-component written.
   */
  private boolean nillable;
  private XmlParser parser = null;
  private String currentValue = "";

  /**
   * Both are true while the functionalgroups or transactionsets wrapper still has to be opened;
   * the first header of each kind opens it and clears the flag, an interchange trailer sets both
   * back, and each group header sets firstTransactionSet back.
   */
  private boolean firstGroup = true;
  private boolean firstTransactionSet = true;
  /**
   * True while the segments wrapper is not open; writeTransactionSetStart opens it and clears
   * this, and transaction-set headers and every trailer kind set it again.
   */
  private boolean segmentsOpen = true;
  private boolean includeDescriptions = true;
  /**
   * Set when a segment the delegate matches as a trailer opens its own tag, cleared by the next
   * interchange header; while set, closing a trailer-column tag skips the outdent.
   */
  private boolean inSegment = false;

  /**
   * rootState is the fixed root of the state machine; currentState moves down with enterState,
   * back up with exitState, and holds the document takeValue collects.
   */
  private EdiStateMachine rootState = null;
  private EdiStateMachine currentState = null;

  /** Creates a new instance of this class */
  public EdiXmlWriter() {
    super();
    initTagNames();
    // reset(false) leaves validating false; the assignment below turns it back on, so a new writer
    // validates.
    reset(false);
    done = false;
    validating = true;
    nillable = false;
    rootState = new EdiStateMachine();
    // The root is its own root, and this writer receives the machine's callbacks.
    rootState.init(rootState, this);
    currentState = rootState;
  }

  /** Clears the state of this object */
  public void reset(boolean validating) {
    super.reset();
    // clearState forces validating and matchCase to true and builds a new parser, so the
    // assignments below must follow it to take effect.
    clearState();
    // With no delegate every forwarding method returns its blank or inherited default until
    // createDelegate is called again.
    this.delegate = null;
    this.validating = validating;
    this.matchCase = true;
    this.nillable = false;
  }

  public void setValidating(boolean validating) {
    this.validating = validating;
  }

  public void setMatchCase(boolean matchCase) {
    this.matchCase = matchCase;
  }

  /** Activates or deactivates this formatter and its delegate */
  @Override
  public void setActive(boolean active) {
    // Acts only on a change of state and then passes it to the delegate; a delegate created later
    // copies the state only for types 0 and 1.
    if (active != isActive()) {
      super.setActive(active);
      if (this.delegate != null) this.delegate.setActive(active);
    }
  }

  public void setNillable(boolean nillable) {
    this.nillable = nillable;
  }

  public void setIncludeDescriptions(boolean includeDescriptions) {
    this.includeDescriptions = includeDescriptions;
  }

  public boolean isDone() {
    return done;
  }

  public void setVersion(String version) {
    // Only a type 1 delegate, which createDelegate makes an EdiFormatter, takes a version; with
    // any other delegate or none the call does nothing.
    if (this.delegate != null) {
      if (this.delegate.getType() == 1)
        ((EdiFormatter) this.delegate).setVersion(version);
    }
  }

  public String getVersion() {
    // Stays "1" unless a type 1 delegate supplies its own version.
    String version = "1";
    if (this.delegate != null) {
      if (this.delegate.getType() == 1)
        version = ((EdiFormatter) this.delegate).getVersion();
    }
    return version;
  }

  /** Returns the type that identifies the instance */
  @Override
  public int getType() {
    return 6;
  }

  /** Clears all delimiters */
  @Override
  public void resetDelimiters(DelimiterSet dso) {
    // Sets each of the five characters of the given set to char 0, whatever the delegate is.
    dso.setFieldDelimiter((char) 0);
    dso.setRowDelimiter((char) 0);
    dso.setComponentDelimiter((char) 0);
    dso.setRepetitionDelimiter((char) 0);
    dso.setEscapeCharacter((char) 0);
  }

  @Override
  public String getPrefix(Segment header) {
    if (this.delegate != null) return this.delegate.getPrefix(header);
    return "";
  }

  @Override
  public String getSuffix(Segment header) {
    if (this.delegate != null) return this.delegate.getSuffix(header);
    return "";
  }

  @Override
  public String getFormattedValue(Segment header) {
    if (this.delegate != null) return this.delegate.getFormattedValue(header);
    return "";
  }

  @Override
  public String getDisplayName(Segment header) {
    if (this.delegate != null) return this.delegate.getDisplayName(header);
    return "";
  }

  @Override
  public String getLastMessage() {
    if (this.delegate != null) return this.delegate.getLastMessage();
    return super.getLastMessage();
  }

  @Override
  protected void setLastMessage(String lastMessage) {
    // Stored in both the delegate and this object; getLastMessage prefers the delegate's copy.
    if (this.delegate != null) this.delegate.setLastMessage(lastMessage);
    super.setLastMessage(lastMessage);
  }

  /** Returns the node that matches the name specified */
  @Override
  public SchemaNode findNode(String name) {
    if (this.delegate != null) return this.delegate.findNode(name);
    return null;
  }

  @Override
  public String getHeaderText(Segment headerInfo) {
    if (this.delegate != null) return this.delegate.getHeaderText(headerInfo);
    return super.getHeaderText(headerInfo);
  }

  /** Returns true if nulls are supported */
  @Override
  public boolean supportsNulls() {
    return (this.delegate != null ? this.delegate.supportsNulls() : super.supportsNulls());
  }

  /** Returns the delegate formatter */
  @Override
  public AbstractFormatter getParent() {
    return this.delegate;
  }

  @Override
  public void writeValue(Segment node) {
    if (this.delegate != null) this.delegate.writeValue(node);
  }

  @Override
  public Segment parseToken(TokenSource source, String sourceName) throws DriverException {
    // The source is not read: sourceName itself is parsed as the XML text, with no message array.
    return takeValue(sourceName, null);
  }

  /** Returns the tag or format name */
  @Override
  public String getName() {
    return "";
  }

  @Override
  public void readValue(Segment node) {
    if (this.delegate != null) this.delegate.readValue(node);
    // The name is set after the delegate runs, so it replaces any name the delegate gave the node;
    // the callbacks below follow the same pattern with their own column names.
    node.setName(getFirstColumn());
  }

  @Override
  public void skipValue(Segment node) {
    if (this.delegate != null) this.delegate.skipValue(node);
    node.setName(getSecondColumn());
  }

  @Override
  public void bindParameter(SchemaElement oParms, String paramName, Segment node) {
    if (this.delegate != null) this.delegate.bindParameter(oParms, paramName, node);
    node.setName(getThirdColumn());
  }

  @Override
  public void writeNull(Segment node) {}

  @Override
  public void writeFirstField(Segment header, Segment node, int index) {
    if (this.delegate != null) this.delegate.writeFirstField(header, node, index);
    node.setName(getSixthColumn());
  }

  @Override
  public void writeSecondField(Segment header, Segment node, int index) {
    if (this.delegate != null) this.delegate.writeSecondField(header, node, index);
    node.setName(getFifthColumn());
  }

  @Override
  public void writeNamedField(
      SchemaElement oParms, Segment header, Segment node, int valuesPerField) {
    if (this.delegate != null)
      this.delegate.writeNamedField(oParms, header, node, valuesPerField);
    node.setName(getFourthColumn());
  }

  /** Removes any cached data and returns to a base state */
  @Override
  public void clearState() {
    // Leaves the delegate and inSegment as they are, but turns validating and includeDescriptions
    // back to true, undoing earlier setters.
    super.clearState();
    this.done = false;
    this.validating = true;
    this.matchCase = true;
    this.nillable = false;
    this.firstGroup = true;
    this.firstTransactionSet = true;
    this.segmentsOpen = true;
    this.includeDescriptions = true;
    // A fresh namespace-aware, non-validating parser with this writer as handler drops any partly
    // parsed input.
    this.parser = new XmlParser(this, new Object());
    this.parser.setNamespaceAware(true);
    this.parser.setValidating(false);
  }

  public void createDelegate(int type) {
    // Type codes map to formatters: 0 StandardFormatter, 7 DxsSegmentParser, 1 EdiFormatter, 3
    // DelimitedFormatter, 4 FixedWidthFormatter, 5 TextFormatter; any other code, such as 2 or 6,
    // leaves no delegate.
    if (type == 0) {
      // validating and matchCase are copied only here, so later setValidating or setMatchCase
      // calls do not reach an existing StandardFormatter.
      delegate = new StandardFormatter(validating);
      delegate.setActive(isActive());
      StandardFormatter formatter = (StandardFormatter) delegate;
      formatter.setAllowEmpty(false);
      formatter.setMatchCase(matchCase);
    } else if (type == 7) delegate = new DxsSegmentParser();
    else if (type == 1) {
      delegate = new EdiFormatter();
      delegate.setActive(isActive());
    } else if (type == 3) delegate = new DelimitedFormatter();
    else if (type == 4) delegate = new FixedWidthFormatter();
    else if (type == 5) delegate = new TextFormatter();
    else delegate = null;
  }

  /** Processes a single business message */
  public Segment takeValue(String originalValue, String[] message) {
    Segment node = null;
    // Cleared first so message[0] gets null unless a parser callback calls setCurrentValue during
    // this parse.
    currentValue = null;
    parser.parse(originalValue);
    if (message != null && message.length > 0) message[0] = currentValue;
    // The finished document is handed out once and removed from the state, so a parse that
    // completes nothing returns null rather than the previous node.
    if (currentState.document != null) {
      node = currentState.document;
      currentState.document = null;
    }
    return node;
  }

  public void writeTransactionSetStart(JsonTreeWriter builder) {
    // Opens the segments wrapper once; further calls do nothing until segmentsOpen is set again.
    if (segmentsOpen) {
      builder.startTag(segmentTag);
      builder.indent();
    }
    segmentsOpen = false;
  }

  public void writeElement(
      Segment child,
      boolean includeExtensions,
      boolean excludeEmpty,
      StringBuilder buffer,
      JsonTreeWriter builder) {
    String tag = child.getName();
    SchemaNode schemaNode = child.getSchema();
    // Trailer names only close tags and flush output, writing no fields; an interchange trailer
    // also resets all three wrapper flags so the next interchange reopens its functionalgroups,
    // transactionsets and segments wrappers.
    if (matchesSixthColumn(tag) || matchesFifthColumn(tag)) {
      if (matchesFifthColumn(tag)) {
        if (!inSegment) builder.outdent();
        builder.endTag();
        segmentsOpen = true;
      }
      if (matchesSixthColumn(tag)) {
        if (!inSegment) builder.outdent();
        builder.endTag();
        this.firstGroup = true;
        this.firstTransactionSet = true;
        this.segmentsOpen = true;
      }
      buffer.append(builder.getOutput(true));
      return;
    } else if (matchesFourthColumn(tag)) {
      // A transaction-set trailer closes one tag and marks the segments wrapper for reopening in
      // the next transaction set.
      this.segmentsOpen = true;
      if (!inSegment) builder.outdent();
      builder.endTag();
      buffer.append(builder.getOutput(true));
      return;
    }
    if (matchesFirstColumn(tag)) {
      // An interchange header leaves trailer-segment mode and writes a meta block with its type
      // and, when delimiter settings exist, the delimiters.
      inSegment = false;
      builder.openBlock();
      builder.newLine();
      builder.startTag(metaTag);
      builder.newLine();
      builder.writeField(typeTag, tag, 2);
      writeDelimiters(builder);
    } else if (matchesSecondColumn(tag)) {
      // An open segments wrapper is outdented first; firstTransactionSet is reset so each group
      // opens its own transactionsets wrapper, while functionalgroups opens only for the first
      // group of the interchange.
      if (!this.segmentsOpen) builder.outdent();
      this.firstTransactionSet = true;
      if (this.firstGroup) {
        builder.startTag(functionalGroupTag);
        builder.indent();
      }
      this.firstGroup = false;
      builder.newLine();
      builder.startTag(metaTag);
      builder.newLine();
      builder.writeField(typeTag, tag, 2);
    } else if (matchesThirdColumn(tag)) {
      // A transaction-set header marks the segments wrapper for reopening and opens
      // transactionsets only for the first set since the last group header or interchange trailer.
      this.segmentsOpen = true;
      if (this.firstTransactionSet) {
        builder.startTag(transactionSetTag);
        builder.indent();
      }
      this.firstTransactionSet = false;
      builder.newLine();
      builder.startTag(metaTag);
      builder.newLine();
      builder.writeField(typeTag, tag, 2);
    } else {
      // Ordinary segments open the segments wrapper if needed and carry their name as a field; a
      // segment the delegate matches as a trailer instead opens a tag named after itself, and
      // without a delegate no segment counts as one.
      if (!isTrailerSegment(tag)) {
        writeTransactionSetStart(builder);
        builder.newLine();
        builder.writeField(typeTag, "Segment", 2);
        builder.writeField(nameTag, tag, 2);
      } else {
        inSegment = true;
        builder.outdent();
        builder.startTag(tag);
        builder.newLine();
        builder.writeField(typeTag, "Segment", 2);
      }
      // Left out when includeDescriptions is off or the description is empty.
      if (schemaNode != null && includeDescriptions)
        writeDescription(schemaNode.getDescription(), buffer, builder);
    }

    // Shared by every field of this segment: a field whose label equals the previous one gets
    // repeat=false in its first or only repeat, so of two consecutive fields labelled N101 only
    // the second carries the marker.
    String[] lastLabel = new String[1];

    // With includeExtensions every field and repeat counts; otherwise getActualFieldCount and
    // trimRepeats decide the counts.
    int fieldCount = (includeExtensions ? child.getFieldCount() : child.getActualFieldCount());
    for (int j = 0; j < fieldCount; ++j) {
      RepeatingField repVal = child.getField(j);

      int totalRepeats = (includeExtensions ? repVal.getRepeatCount() : repVal.trimRepeats());

      if (repVal.isComplex()) { // Composite
        // Several repeats share one tag named after the field and are written with inRepeatGroup
        // true so none opens its own; one or zero repeats are written once with item -1, keeping
        // the current repeat index.
        if (totalRepeats > 1) {
          repVal.setNillable(nillable);
          builder.startTag(EdiUtils.sanitize(repVal.getDisplayName()));
          builder.indent();
          for (int k = 0; k < totalRepeats; ++k) {
            writeComposite(buffer, repVal, k, lastLabel, includeExtensions, excludeEmpty, true, builder);
          }

          builder.outdent();
        } else {
          writeComposite(buffer, repVal, -1, lastLabel, includeExtensions, excludeEmpty, false, builder);
        }
      } else { // Simple
        if (totalRepeats > 1) {
          repVal.setNillable(nillable);
          builder.startTag(EdiUtils.sanitize(repVal.getDisplayName()));
          builder.indent();
          for (int k = 0; k < totalRepeats; ++k) {
            writeSimple(buffer, repVal, k, lastLabel, excludeEmpty, true, builder);
          }
          builder.outdent();
        } else {
          writeSimple(buffer, repVal, -1, lastLabel, excludeEmpty, false, builder);
        }
      }
    }

    // Closes the tag left open by the header or segment branch and appends the builder's output to
    // the buffer.
    builder.endTag();
    buffer.append(builder.getOutput(true));
  }

  private void initTagNames() {
    this.columnNames =
        new String[] {
      "Interchange",
      "FunctionalGroup",
      "TransactionSet",
      "/TransactionSet",
      "/FunctionalGroup",
      "/Interchange"
    };
  }

  /**
   * Uses the delegate's column matchers, not this writer's.
   */
  private boolean isTrailerSegment(String tag) {
    if (this.delegate != null)
      return (delegate.matchesSixthColumn(tag)
          || delegate.matchesFifthColumn(tag)
          || delegate.matchesFourthColumn(tag));

    return false;
  }

  private void writeDescription(String desc, StringBuilder buffer, JsonTreeWriter builder) {
    // Null or empty descriptions write nothing.
    if (desc != null && desc.length() > 0) builder.writeField(descTag, desc, 2);
  }

  private void writeComposite(
      StringBuilder buffer,
      RepeatingField repVal,
      int itemNum,
      String[] lastLabel,
      boolean includeExtensions,
      boolean excludeEmpty,
      boolean inRepeatGroup,
      JsonTreeWriter builder) {
    ColumnDescriptor schemaItem = repVal.getSchema();
    StringBuilder value = null;
    Object meta = null;

    repVal.setNillable(nillable);

    String labelValue = EdiUtils.sanitize(repVal.getDisplayName());

    // Outside a repeat group the composite opens its own tag; inside one, the enclosing field tag
    // already exists.
    if (!inRepeatGroup) builder.startTag(labelValue);
    builder.newLine();

    builder.writeField(typeTag, "Composite", 2);
    if (!EdiUtils.equalsNullSafe(lastLabel[0], labelValue)) lastLabel[0] = labelValue;
    else if (itemNum == -1 || itemNum == 0)
      builder.writeField("repeat", "false", 2);
    if (schemaItem != null && includeDescriptions)
      writeDescription(schemaItem.getAlias(), buffer, builder);

    // The repeat is selected before components are read so they come from it; -1 keeps the current
    // index.
    if (itemNum != -1) repVal.setRepeatIndex(itemNum);

    int componentCount =
        (includeExtensions ? repVal.getComponentCount() : repVal.countPresentComponents());

    for (int h = 0; h < componentCount; ++h) {
      Component comp = repVal.getComponent(h);
      comp.setNillable(nillable);

      String componentLabel = EdiUtils.sanitize(comp.getName());

      // Unnamed components are labelled by position: the third component of "C040" becomes
      // "C040.3".
      if (componentLabel.length() <= 0) componentLabel = labelValue + "." + (h + 1);
      ColumnDescriptor col = comp.getSchema();
      // A component whose schema is a record has sub-components and gets type Composite instead of
      // a value.
      boolean hasSubComponents = (col != null && col.isRecord());

      builder.startTag(componentLabel);
      builder.newLine();

      if (col != null && includeDescriptions)
        writeDescription(col.getAlias(), buffer, builder);

      if (hasSubComponents) builder.writeField(typeTag, "Composite", 2);

      if (!hasSubComponents) {
        value = new StringBuilder();
        value.append(comp.getValue());
        // When a code lookup on the value is non-empty the value is written here and cleared,
        // otherwise it is written below; either way it appears exactly once.
        if (col != null && (includeDescriptions || excludeEmpty)) {
          if (!EdiUtils.isEmpty(((SimpleDescriptor) col).lookupCode(comp.getValue()))) {
            builder.writeField(valueTag, value.toString(), 2);
            value = null;
          }
        }
      } else {
        // Cleared so the value write below is skipped for components that have sub-components.
        value = null;
        int subCount =
            (includeExtensions ? comp.getSubComponentCount() : comp.countPresentSubComponents());
        for (int g = 0; g < subCount; ++g) {
          Component sub = comp.getSubComponent(g);
          sub.setNillable(nillable);
          String subComponentLabel = EdiUtils.sanitize(sub.getName());
          // Same positional labelling one level down, giving for example "C040.3.1".
          if (subComponentLabel.length() <= 0) subComponentLabel = componentLabel + "." + (g + 1);

          SimpleDescriptor subCol = (SimpleDescriptor) sub.getSchema();

          builder.startTag(subComponentLabel);
          builder.newLine();

          if (subCol != null && includeDescriptions)
            writeDescription(subCol.getAlias(), buffer, builder);

          StringBuilder subValue = new StringBuilder();
          subValue.append(sub.getValue());
          if (subCol != null && (includeDescriptions || excludeEmpty)) {
            if (!EdiUtils.isEmpty(subCol.lookupCode(sub.getValue()))) {
              builder.writeField(valueTag, subValue.toString(), 2);
              subValue = null;
            }
          }

          if (subValue != null) builder.writeField(valueTag, subValue.toString(), 2);

          builder.endTag();
        }
      }

      if (value != null) builder.writeField(valueTag, value.toString(), 2);

      builder.endTag();
    }

    // Closes the composite's tag.
    builder.endTag();
  }

  private void writeSimple(
      StringBuilder buffer,
      RepeatingField repVal,
      int itemNum,
      String[] lastLabel,
      boolean excludeEmpty,
      boolean inRepeatGroup,
      JsonTreeWriter builder) {
    // The repeat index is chosen before the schema and raw value are read.
    if (itemNum != -1) repVal.setRepeatIndex(itemNum);
    SimpleDescriptor col = (SimpleDescriptor) repVal.getSchema();
    repVal.setNillable(nillable);

    String fieldName = EdiUtils.sanitize(repVal.getDisplayName());

    if (!inRepeatGroup) builder.startTag(fieldName);
    builder.newLine();

    if (!fieldName.equals(lastLabel[0])) lastLabel[0] = fieldName;
    else if (itemNum == -1 || itemNum == 0)
      builder.writeField("repeat", "false", 2);
    if (col != null && includeDescriptions)
      writeDescription(col.getAlias(), buffer, builder);
    StringBuilder value = new StringBuilder();
    value.append(repVal.getRawValue());
    // An empty value is written as null in mode 5 when the schema declares a specified column with
    // a positive maximum length, otherwise as an empty string.
    if (value.length() <= 0) {
      if (col != null && !col.isUnspecified() && col.getMaxLength() > 0) {
        builder.writeField(valueTag, null, 5);
      } else {
        builder.writeField(valueTag, "", 2);
      }
      builder.endTag();
    } else {
      // Record columns skip the code lookup; a non-empty value is still written exactly once.
      if (col != null && (includeDescriptions || excludeEmpty)) {
        if (!col.isRecord()) {
          if (!EdiUtils.isEmpty(col.lookupCode(repVal.getRawValue()))) {
            builder.writeField(valueTag, value.toString(), 2);
            value = null;
          }
        }
      }
      if (value != null) {
        builder.writeField(valueTag, value.toString(), 2);
      }
      builder.endTag();
    }
  }

  private void writeDelimiters(JsonTreeWriter xml) {
    DelimiterSet delimiters = this.getSettings();
    // Nothing is written when settings are missing or unset.
    if (null != delimiters && !delimiters.isUnset()) {
      // formats 0 and 7 write a blank instead of the escape character
      char escape = ' ';
      if (delegate.getType() != 0 && delegate.getType() != 7) {
        escape = delimiters.getEscapeCharacter();
      }
      // An unset repetition delimiter becomes a blank so the positions after it stay fixed.
      char repetition = delimiters.getRepetitionDelimiter();
      if (repetition == (char) 0) repetition = ' ';
      // Layout is component, field, '.', escape, repetition, then the row delimiter only if set:
      // component 'c', field 'f', escape 'e', no repetition and row 'r' give "cf.e r".
      String value =
          "" + delimiters.getComponentDelimiter() + delimiters.getFieldDelimiter() + '.' + escape + repetition;
      char row = delimiters.getRowDelimiter();
      if (row != '\0') value += row;
      xml.writeField(delimitersTag, value, 2);
    }
  }

  /* EDI DELEGATES */

  @Override
  public void enterState(String qName) {
    // Moves to the child state for the element just opened.
    currentState = currentState.next(qName);
  }

  @Override
  public void setValue(String value) {
    // The literal text "null" is stored as an empty value.
    if (value.equals("null")) currentState.value = "";
    else currentState.value = value;
  }

  @Override
  public void exitState(String qName) {
    // Returns to the parent state; if it now holds una settings they are applied to this writer,
    // done is set and una is cleared so they apply once.
    currentState = currentState.finish();
    if (currentState.una != null) {
      this.applySettings(currentState.una);
      done = true;
      currentState.una = null;
    }
  }

  @Override
  public void setCurrentValue(int index, String value) {
    // Kept for takeValue, which copies it to message[0]; the index is ignored.
    this.currentValue = value;
  }

  @Override
  public void beginDocument() {}

  @Override
  public void onText(String text) {}

  @Override
  public void resetState() {
    // Lets parser callbacks return the writer to its base state through clearState.
    this.clearState();
  }
}
