/*
 * Formats a path string as its last name component, so "dir/a.txt" gives "a.txt". Null, empty or
 * blank input gives "".
 */
package ZenteVan;

import java.io.File;

public class FileNameFunction extends BaseFormatter implements Formatter
{
  @Override
  public String format(String value, String[] arguments) throws SqlException
  {
    try
    {
      if( StringUtil.isNullOrEmpty(value) || StringUtil.isBlank(value) )
      {
        return "";
      }
      File f = new File(value);
      return f.getName();
    }
    catch( Exception ex )
    {
      // The fallback cuts after the last slash or backslash. A result of "." or ".." becomes "".
      int p = Math.max(value.lastIndexOf("\\"), value.lastIndexOf("/"));
      String result = value;
      if( p >= 0 )
      {
        result = value.substring(p + 1);
      }
      if( result.equals("..") || result.equals(".") )
      {
        return "";
      }
      return result;
    }
  }

}
