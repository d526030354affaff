/*
 * LOG10 function: a null argument yields null; otherwise the argument is converted to double, with
 * 1.0 as the converter default, and passed to Math.log10.
 */
package ZenteVan;

public class LogFunction2  extends AbstractFunction {
  public LogFunction2() {
    super("LOG10", 8, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] varWidth) throws Exception {
    checkArguments(varWidth);
    if (isNull(varWidth[0])) {
      return null;
    }
    double base = converter.asDouble(varWidth[0], 1.0);
    return toResult(Math.log10(base));
  }
}
