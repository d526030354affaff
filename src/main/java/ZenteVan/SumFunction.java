/*
 * SUM function whose evaluate returns its first argument unchanged, or null when no arguments are
 * given.
 */
package ZenteVan;

public class SumFunction extends FlaggedFunction {
  public SumFunction(boolean synthesized) {
    super("SUM", -99, synthesized);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] rawArguments) throws Exception {
    if (rawArguments != null && rawArguments.length > 0) {
      return rawArguments[0];
    }
    return null;
  }
}
