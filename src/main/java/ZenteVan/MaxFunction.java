/*
 * Implements MAX as a function that returns its first input, or null when the input array is null
 * or empty.
 */
package ZenteVan;

class MaxFunction extends FlaggedFunction
{

  public MaxFunction(final boolean use)
  {
    super("MAX", -99, use);
  }

  @Override
  public Object evaluate(final EvalContext ctx, final Object[] inputs) throws Exception
  {
    if (inputs == null || inputs.length <= 0)
    {
      return null;
    }
    else
    {
      return inputs[0];
    }
  }
}
