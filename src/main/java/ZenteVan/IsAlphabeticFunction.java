/*
 * Returns arguments[0] (default "true") when every character is a letter, otherwise arguments[1]
 * (default "false"), so "abc1" gives the false value.
 */
package ZenteVan;

public class IsAlphabeticFunction extends BaseFormatter implements Formatter
{
  @Override
  public String format(String value, String[] arguments) throws SqlException
  {
    String trueValue = (arguments != null && arguments.length > 0) ? arguments[0] : "true";
    String falseValue = (arguments != null && arguments.length > 1) ? arguments[1] : "false";
    // Null or empty input counts as not alphabetic.
    if( StringUtil.isNullOrEmpty(value) )
    {
      return falseValue;
    }
    for( int i = 0; i < value.length(); i++ )
    {
      if( !Character.isLetter(value.charAt(i)) )
      {
        return falseValue;
      }
    }
    return trueValue;
  }

}
