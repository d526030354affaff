package ZenteVan;

/**
 * Returns an approximation of pi.
 */
public class PiFunction extends AbstractFunction
{
  /**
   * Constructor, calls the base class.
   */
  public PiFunction()
  {
    // Takes no arguments and returns a Double.
    super("PI", 8, 0, 0);
  }

  /**
   * Returns an approximation of pi.
   */
  @Override
  public Object evaluate(EvalContext ph, Object[] params)
    throws Exception
  {
    // () / Double
    checkArguments(params);

    // checkArguments throws before this line if any argument is given.
    return Math.PI;
  }
}
