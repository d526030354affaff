/*
 * Converts between a set of named string values and a flat JSON object in both directions. toJson
 * asks a NameResolver for its names and writes each name that has a non-null value as a quoted
 * pair. parse feeds a string to a lazily configured JsonDocument and collects element names and
 * text through the inner ParseCollector listener. The builder and parser live in fields and are
 * reused, so calls on one instance share that state.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

public final class JsonSerializer {
  private StringBuilder buffer;
  private JsonDocument parser;

  /**
   * Returns null for a null resolver or when no name resolves to a non-null value. For names a and
   * b with values 1 and null, only the a pair is written.
   */
  public String toJson(NameResolver names) throws Exception {
    if (names == null) {
      return null;
    }

    if (this.buffer == null) {
      this.buffer = new StringBuilder(100);
    } else {
      this.buffer.setLength(0);
    }
    this.buffer.append('{');
    String[] argNames = names.getNames();
    for (int argPos = 0; argNames != null && argPos < argNames.length; argPos++) {
      String argName = argNames[argPos];
      String argValue = names.resolve(argName);
      if (argValue != null) {
        // separate from a previously written pair, not merely a previous name
        if (this.buffer.length() > 1)
          this.buffer.append(',');
        StringUtil.appendQuoted(argName, true, this.buffer);
        this.buffer.append(':');
        StringUtil.appendQuoted(argValue, true, this.buffer);
      }
    }
    // A length of 1 means only the opening brace was written, so null is returned instead of an
    // empty object.
    if (this.buffer.length() > 1) {
      this.buffer.append('}');
      return this.buffer.toString();
    }
    return null;
  }

  /**
   * Parses the given JSON object into a flat list of alternating keys and values.
   */
  public List<String> parse(String json) throws Exception {
    if (StringUtil.isEmpty(json)) {
      return null;
    }

    // The parser is configured only on first use; later calls reset it and keep that
    // configuration.
    if (this.parser == null) {
      this.parser = new JsonDocument();
      this.parser.setStrict(false);
      this.parser.setConfig("CacheContent=false");
      this.parser.setConfig("FireEventsOnBrackets=false");
      this.parser.setConfig("StringProcessingOptions=3");
    } else {
      this.parser.reset();
    }
    // A fresh collector per call keeps values and errors from a previous parse from leaking into
    // this one.
    ParseCollector collector = new ParseCollector();
    this.parser.setListener(collector);
    this.parser.parse(json);
    // An error reported during parsing is rethrown after parse returns, and any values collected
    // so far are discarded.
    Exception error = collector.getError();
    if (error != null)
      throw error;
    return collector.getValues();
  }

  class ParseCollector
    implements OrderingListener {
    private final List<String> values = new ArrayList<String>();
    private final StringBuilder text = new StringBuilder(100);
    private Exception error;
    private String currentKey;

    public ParseCollector() {}

    public Exception getError() {
      return this.error;
    }

    public List<String> getValues() {
      return this.values;
    }

    @Override
    public void characters(String currentText) {
      this.text.append(currentText);
    }

    @Override
    public void startDocument() {}

    /**
     * Each ended element appends two entries: the name from the latest startElement and the text
     * gathered since then. This keeps the list in key, value order.
     */
    @Override
    public void endElement(String currentName) {
      this.values.add(this.currentKey);
      this.values.add(this.text.toString());
    }

    /**
     * Only the last reported error is kept.
     */
    @Override
    public void error(int code, String msg) {
      this.error = new Exception(msg);
    }

    @Override
    public void startArray(String currentName) {}

    @Override
    public void endArray(String currentName) {}

    @Override
    public void endDocument() {}

    @Override
    public void startElement(String currentName) {
      this.currentKey = currentName;
      this.text.setLength(0);
    }
  }
}
