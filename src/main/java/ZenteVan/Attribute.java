/*
 * Parses one name=value setting string into a name, an optional value and an optional bracketed
 * index, all inside the constructor. The getters then only read those fields, and the typed
 * getters convert the value or raise DriverException 202 naming the attribute and its raw value.
 */
package ZenteVan;

public class Attribute {

  private String  name = "";
  private String  value = "";
  private boolean bare = false;
  private int     index = -1;
  private String  indexText = "";

  public Attribute(String str)
  {
    this(str, false);
  }

  /**
   * When hsc is true, backslash escapes in a quoted value are decoded: \r, \n and \t become
   * control characters, and any other escaped character is kept as it is. Example: Size[3]="x\ty"
   * gives name Size, indexText 3 and the value x, tab, y.
   */
  public Attribute(String str, boolean hsc)
  {
    if (str == null || str.length() == 0)
      return;

    int ineq = str.indexOf("=");
    if (ineq == -1) {
      bare = true;
      name = str.trim();
    } else {
      name = str.substring(0, ineq).trim();
      // A trailing '=' with nothing after it leaves value empty, so it is not bare.
      if (ineq < str.length()-1)
        value = str.substring(ineq+1).trim();
      if (value.startsWith("\"")) {
        int l = value.length();
        // The opening quote is always dropped, but the closing one only if it is present.
        if (value.charAt(l-1) == '\"') l--;
          value = value.substring(1, l);
        if (hsc) {
          StringBuffer s = new StringBuffer();
          for (int i = 0; i < value.length(); i++)
            if (value.charAt(i) == '\\' && i+1 < value.length()) {
              i++;
              if (value.charAt(i) == 'r')
                s.append('\r');
              else if (value.charAt(i) == 'n')
                s.append('\n');
              else if (value.charAt(i) == 't')
                s.append('\t');
              else
                s.append(value.charAt(i));
            } else
              s.append(value.charAt(i));
          value = s.toString();
        }
      }
    }
    // The bracketed part is cut out of the name wherever it sits, so a[2]b becomes name ab with
    // indexText 2. An unclosed bracket, as in a[2, takes the rest of the name as index text and
    // leaves name a.
    int rb = name.indexOf("[");
    if (rb != -1) {
      int le = name.indexOf("]", rb);
      if (le < 0) le = name.length();
      if (le != rb)
        indexText = name.substring(rb+1, le).trim();
      name = name.substring(0, rb) + (le == name.length() ? "" : name.substring(le+1));
    }
  }

  public int getIndex()
  {
    // A negative index means not yet parsed. If indexText is empty or not an integer, the parse
    // fails silently, -1 is returned, and the parse is tried again on the next call.
    if (index < 0) {
      try { index = Integer.parseInt(indexText); } catch (Exception e) { }
    }
    return index;
  }

  public String getIndexText()
  {
    return indexText;
  }

  public boolean isBare()
  {
    return bare;
  }

  public boolean nameIs(String theirname)
  {
    return ArrayUtils.equalsIgnoreCase(name, theirname);
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public String getRawValue()
  {
    return value;
  }

  public boolean getBoolean() throws DriverException
  {
    String bvalue = value.toLowerCase().trim();
    if (bvalue.equals("1") || bvalue.equals("yes") || bvalue.equals("true"))
      return true;
    if (bvalue.equals("0") || bvalue.equals("no") || bvalue.equals("false"))
      return false;
    throw new DriverException(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
  }

  /**
   * Accepts the same words as getBoolean, mapped to 1 and 0, then a 0x-prefixed hex number or a
   * decimal int. A hex result wider than 32 bits is narrowed by the int cast.
   */
  public int getInt() throws DriverException
  {
    String bvalue = value.toLowerCase().trim();
    if (bvalue.equals("1") || bvalue.equals("yes") || bvalue.equals("true"))
      return 1;
    if (bvalue.equals("0") || bvalue.equals("no") || bvalue.equals("false"))
      return 0;
    try {
      if (bvalue.startsWith("0x")) {
        return (int)ArrayUtils.parseHexLong(bvalue.substring(2));
      } else {
        return Integer.parseInt(bvalue);
      }
    } catch (Exception e) {
      throw new DriverException(202, "Error parsing integer value \"" + name + "\": [" + value + "]");
    }
  }

  public long getLong() throws DriverException
  {
    // Unlike getInt, the words yes, no, true and false are not accepted here.
    String bvalue = value.toLowerCase().trim();
    try {
      if (bvalue.startsWith("0x")) {
        return ArrayUtils.parseHexLong(bvalue.substring(2));
      } else {
        return Long.parseLong(bvalue);
      }
    } catch (Exception e) {
      throw new DriverException(202, "Error parsing long value \"" + name + "\": [" + value + "]");
    }
  }
}
