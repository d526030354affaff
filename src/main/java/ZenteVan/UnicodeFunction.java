/*
 * UNICODE function that returns the first UTF-16 char of its argument's text as an integer, so 'A'
 * gives 65.
 */
package ZenteVan;

public class UnicodeFunction extends AbstractFunction
{
  public UnicodeFunction()
  {
    super("UNICODE", java.sql.Types.INTEGER, 1, 1);
  }
  
  @Override public Object evaluate(EvalContext env, Object[] args) throws Exception
  {
    checkArguments(args);
    // Null or empty text gives 0.
    if (isNull(args[0]))
      return 0;

    String text = converter.asString(args[0], null);
    if (text.isEmpty())
      return 0;
    return (int)text.charAt(0);    
  }

}
