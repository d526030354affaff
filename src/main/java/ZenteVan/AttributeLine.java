/*
 * Parses one space-separated line into a name plus two parallel vectors of keys and unquoted
 * values, and toString writes it back inside square brackets. Index i in keys pairs with index i
 * in values; parse and resize change both vectors together.
 */
package ZenteVan;

import java.util.Vector;

class AttributeLine
{
  private String name = "";
  private Vector keys = new Vector();
  private Vector values = new Vector();

  public AttributeLine()
  {
  }

  /**
   * A lone "-" returns true and changes nothing. Tokens split on single spaces, so a="x y" becomes
   * a="x and y" and fails. On false, attributes from earlier tokens stay stored. Example:
   * size="12" gives key size and value 12.
   */
  public boolean parse(String line)
  {
    if( "-".equals(line) )
    {
      return true;
    }
    String[] prts = line.split(" ");
    this.name = prts[0];
    for( int i = 1; i < prts.length; i++ )
    {
      int index;
      if( (index = prts[i].indexOf("=")) <= 0 || index >= prts[i].length() - 1 )
      {
        return false;
      }
      String key = prts[i].substring(0, index);
      String value = prts[i].substring(index + 1);
      int valueLen;
      // A value must be longer than two characters, so an empty "" is rejected.
      if( (valueLen = value.length()) <= 2 || value.charAt(0) != '\"' || value.charAt(valueLen - 1) != '\"' )
      {
        return false;
      }
      this.keys.add(key);
      this.values.add(value.substring(1, valueLen - 1));
    }
    return true;
  }

  @Override
  public String toString()
  {
    String result = "[" + this.name;
    for( int i = 0; i < this.keys.size(); i++ )
    {
      result += " " + this.keys.get(i) + "=\"" + this.values.get(i) + "\"";
    }
    return result + "]";
  }

  public String getKey(int index)
  {
    return (String)this.keys.get(index);
  }

  public void setKey(String key, int index)
  {
    this.keys.setElementAt(key, index);
  }

  public String getValue(int index)
  {
    return (String)this.values.get(index);
  }

  public void setValue(String value, int index)
  {
    this.values.setElementAt(value, index);
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getAttributeCount()
  {
    return this.keys.size();
  }

  /**
   * Vector.setSize cuts both lists or pads them with null entries.
   */
  public void resize(int size)
  {
    this.keys.setSize(size);
    this.values.setSize(size);
  }

}
