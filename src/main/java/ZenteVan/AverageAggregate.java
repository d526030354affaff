package ZenteVan;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageAggregate implements
    Formatter {
  @Override
  public String evaluate(String[] parameters,
      String[] columns) throws ApiException2 {
    BigDecimal sum = BigDecimal.ZERO;
    for (int j = 0; j < parameters.length; j++) {
      BigDecimal current =
          DecimalUtil.parse(parameters[j],
              BigDecimal.ZERO);
      sum = sum.add(current);
    }
    return DecimalUtil.format(sum
        .divide(BigDecimal.valueOf(parameters.length), MathContext.DECIMAL128));
  }
}
