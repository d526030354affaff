/*
 * Declares what a session object offers its callers: opening and closing it, writing entries,
 * attributes, numbers and comments, managing named values by key, and setting its listener,
 * handler, level, state, mode, enabled flag and options. Most of its methods may throw a checked
 * Exception. setListener, close, hasKey, setHandler, logEvent and getStatus declare none, so
 * callers can use them without handling one.
 */
package ZenteVan;

public interface ClientSession2
{
  void setListener(final ColumnWriter listener);

  void open() throws Exception;

  void close();

  void writeEntry(final String startElement, final String startTag, final String endTag) throws Exception;

  void writeAttribute(final String attributeName, final String attributeValue) throws Exception;

  void setValue(final String name, final Object value) throws Exception;

  boolean hasKey(final String name);

  void removeKey(final String name) throws Exception;

  void writeNumber(final String number, final String count, final int start) throws Exception;

  void setHandler(final String assemblyKey, final SessionHandler handler);

  void logEvent(int eventLevel, String sourceName, String message, String helpUrl);

  void seek(final int charIndex) throws Exception;

  void setLevel(int eventLevel) throws Exception;

  void setState(final int state) throws Exception;

  void setMode(final int mode) throws Exception;

  void setEnabled(boolean enabled) throws Exception;

  void setOptions(final Logger3 options) throws Exception;

  void writeComment(final String name, final String value) throws Exception;

  ConnectionPropertySetter getStatus();


}
