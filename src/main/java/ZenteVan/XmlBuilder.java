package ZenteVan;

import java.util.Enumeration;

/** Builds XML content from XML objects. */
public class XmlBuilder extends BaseXmlBuilder
{
  public XmlBuilder() throws SqlException
  {
    super();
  }

  public XmlBuilder(ExecutionContext4 context) throws SqlException
  {
    super(context);
  }

  /** Writes a comment. */
  @Override
  public void writeComment(String text)
  {
    writer.writeComment(text);
  }

  /** Initializes the XML builder. */
  @Override
  public void initialize(ExecutionContext4 context) throws SqlException
  {
    prepare(context);

    if(writer == null)
      writer = new ScriptXmlWriter(context);

    elements.addAll(pendingElements);
  }

  /** Adds an XML element. */
  @Override
  public void addElement(Object element)
  {
    if(element != null && element instanceof XmlElement)
      writer.write((XmlElement)element);
  }

  /** Writes the accumulated elements and properties. */
  @Override
  @SuppressWarnings("unchecked")
  public void flushDocument() throws SqlException
  {
    writer.write(elements);

    if(properties.size() > 0)
    {
      Enumeration e = properties.keys();
      while(e.hasMoreElements())
      {
        String key = (String)e.nextElement();
        String value = (String)properties.get(key);
        outputProperties.put(key, value);
      }
    }

    writer.write(outputProperties);
  }

  /** Writes characters. */
  @Override
  public void writeCharacters(char[] buffer, int off, final int len) throws Exception
  {
    writer.write(buffer, off, len);
  }

  @Override
  public void finish() throws SqlException
  {
    // close writer
    if(writer != null)
      writer.end();
  }

  public ScriptXmlWriter writer;
}
