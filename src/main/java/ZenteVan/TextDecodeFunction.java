/*
 * Implements the two-argument TEXT_DECODE function, returning VARCHAR, by turning a byte array
 * into a string with the charset named by the second argument.
 */
package ZenteVan;

import java.nio.charset.Charset;

public class TextDecodeFunction
  extends AbstractFunction {
  public TextDecodeFunction() {
    super("TEXT_DECODE", java.sql.Types.VARCHAR, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    checkArguments(args);

    // A null in either argument yields null before the type checks, so null inputs never raise the
    // 327684 errors.
    if (isNull(args[0]) || isNull(args[1])) {
      return null;
    }

    if (!(args[0] instanceof byte[])) {
      throw ExceptionFactory.create((new ErrorInfo2.Builder())
          .setCode(327684)
          .setMessage("TEXT_DECODE requires a binary array as the first input.")
          .buildWithDefaults());
    }

    if (!(args[1] instanceof String)) {
      throw ExceptionFactory.create((new ErrorInfo2.Builder())
          .setCode(327684)
          .setMessage("TEXT_DECODE requires a Charset name as the second input.")
          .buildWithDefaults());
    }

    // Charset.forName throws for an unknown or illegal charset name, and that exception propagates
    // from evaluate.
    Charset charset = Charset.forName((String)args[1]);
    return new String((byte[])args[0], charset);
  }
}
