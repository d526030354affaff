/*
 * Holds an XML namespace URI and prefix with a declared flag, renders them as an xmlns attribute,
 * and compares equal to a string naming its URI; matchesUri ignores case.
 */
package ZenteVan;

public class XmlNamespace extends BaseDelimiterSet
{
  private String uri;
  private String prefix;
  private boolean declared;

  public XmlNamespace()
  {
    this("", "");
  }

  public XmlNamespace(String uri, String prefix)
  {
    this.uri = uri;
    this.prefix = prefix;
  }

  public String getUri()
  {
    return uri;
  }

  public String getPrefix()
  {
    return prefix;
  }

  public boolean isDeclared()
  {
    return declared;
  }

  public void setDeclared(boolean declared)
  {
    this.declared = declared;
  }

  @Override
  public boolean equals(Object o)
  {
    if (o instanceof String)
    {
      String str = (String) o;
      // A string with a colon after its first character is still matched only against the URI,
      // since the same prefix goes on both sides.
      if (str.indexOf(":") > 0)
      {
        return (prefix + ":" + str).equals(prefix + ":" + uri);
      }
      else
      {
        return str.equals(uri);
      }
    }
    return super.equals(o);
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }

  @Override
  public String toString()
  {
    StringBuffer nsBuffer = new StringBuffer();
    nsBuffer.append("xmlns");
    // The prefix xmlns marks the default namespace: prefix p with URI u gives xmlns:p="u", prefix
    // xmlns gives xmlns="u".
    if (!prefix.equals("xmlns"))
    {
      nsBuffer.append(":" + prefix);
    }
    nsBuffer.append("=\"" + uri + "\"");
    return nsBuffer.toString();
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  public boolean matchesUri(String uri)
  {
    return ArrayUtils.equalsIgnoreCase(this.uri, uri);
  }
}
