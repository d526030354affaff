/*
 * Callback interface for a stream of element events. It covers the start and end of elements,
 * attributes added or removed, text, coded errors, option lists, named groups that are started,
 * ended or flushed, and properties that are set or cleared.
 */
package ZenteVan;

public interface ElementHandler
{
  public abstract void beginElement(String name);

  public abstract void endElement(String name);

  public abstract void addAttribute(String name, String prefix, String value, boolean specified);

  public abstract void writeText(String text);

  public abstract void reportError(int code, String message);

  public abstract void setOptions(String name, String[] options);

  public abstract void startGroup(String name);

  public abstract void endGroup(String name);

  public abstract void flushGroup(String name);

  public abstract void setProperty(String name, String value);

  public abstract void removeAttribute(String name, String prefix, String value, boolean specified);

  public abstract void clearProperty(String name, String value);
}
