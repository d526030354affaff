/*
 * Declares STRING_AGG behind an enable flag; isPassThrough returns true, and local evaluate
 * returns only null.
 */
package ZenteVan;

class StringAggFunction extends FlaggedFunction
{
  public StringAggFunction(boolean p_enabled)
  {
    super("STRING_AGG", 12, p_enabled);
  }

  // Not evaluated locally
  @Override
  public boolean isPassThrough()
  {
    return true;
  }

  @Override
  public Object evaluate( EvalContext p_scope, Object[] p_args) throws Exception
  {
    return null;
  }
}
