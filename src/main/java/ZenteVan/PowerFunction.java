/*
 * SQL POWER of exactly two arguments: null if either is null, otherwise Math.pow of both as
 * doubles, e.g. 2 and 3 give 8.0.
 */
package ZenteVan;

public class PowerFunction
  extends AbstractFunction
{
  public PowerFunction()
  {
    super("POWER", -99, 2, 2);
  }
  
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    checkArguments(args);
    if ((isNull(args[0])) || (isNull(args[1]))) {
      return null;
    }
    return Double.valueOf(Math.pow(converter.toDouble(args[0], 0.0D), converter.toDouble(args[1], 0.0D)));
  }
}
