/*
 * Averages decimal strings: each parameter goes through StringUtil.parseDecimal with
 * BigDecimal.ZERO as its second argument, the results are summed, and the sum is divided by the
 * parameter count.
 */
package ZenteVan;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageAggregate implements
    FormatterFunction {
  @Override
  public String evaluate(String[] parameters)
      throws SqlException {
    BigDecimal sum = BigDecimal.ZERO;
    for (int j = 0; j < parameters.length; j++) {
      BigDecimal current =
          StringUtil.parseDecimal(parameters[j],
              BigDecimal.ZERO);
      sum = sum.add(current);
    }
    // The divisor is the full array length, so {"1","2","4"} gives 7/3, rounded to the 34 digits
    // of DECIMAL128. An empty array divides by zero and throws ArithmeticException.
    return StringUtil.formatDecimal(sum
        .divide(BigDecimal.valueOf(parameters.length), MathContext.DECIMAL128));
  }
}
