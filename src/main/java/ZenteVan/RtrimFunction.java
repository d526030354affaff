/*
 * RTRIM function: converts its single argument to a string, with null as the default, and returns
 * StringUtil.trimRight of it.
 */
package ZenteVan;

public class RtrimFunction extends AbstractFunction {
  public RtrimFunction() {
    super("RTRIM", 12, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] rawArguments) throws Exception {
    checkArguments(rawArguments);
    String base = converter.asString(rawArguments[0], (String) null);
    return StringUtil.trimRight(base);
  }
}
