/*
 * Evaluates LOG as the logarithm of the first argument in the base given by the second, or the
 * natural log when there is no second argument; a null value gives null. LOG(8, 2) = ln 8 / ln 2 =
 * 3.
 */
package ZenteVan;

public class LogFunction
  extends AbstractFunction
{

  public LogFunction()
  {
    super("LOG", 8, 1 ,2);
  }

  @Override
  public Object evaluate( EvalContext context, Object[] p_args ) throws Exception
  {
        checkArguments(p_args);

        if (isNull(p_args[0]))
        {
            return null;
        }

        double value = converter.toDouble(p_args[0], 1.0);
        double base = Math.E;

        if (p_args.length > 1)
        {
            base = converter.toDouble(p_args[1], Math.E);
        }

        return toResult(Math.log(value) / Math.log(base));
  }

}
