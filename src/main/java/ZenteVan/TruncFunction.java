package ZenteVan;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TruncFunction extends AbstractFunction {

  public TruncFunction() {
    super("TRUNC", java.sql.Types.DECIMAL, 1, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    checkArguments(args);

    if (isNull(args[0])) {
      return null;
    }

    int scale = 0;

    if (args.length > 1) {
      scale = converter.asInt(args[1], 0);
    }

    BigDecimal value;

    if (args[0] instanceof BigDecimal) {
      value = (BigDecimal) args[0];

    } else if (args[0] instanceof String) {
      value = new BigDecimal((String) args[0]);

    } else if (args[0] instanceof Double) {
      value = BigDecimal.valueOf(((Double) args[0]).doubleValue());

    } else if (args[0] instanceof Float) {
      value = new BigDecimal(Float.toString(((Float) args[0]).floatValue()));

    } else if (args[0] instanceof Long) {
      value = new BigDecimal(((Long) args[0]).longValue());

    } else if (args[0] instanceof Integer) {
      value = new BigDecimal(((Integer) args[0]).intValue());

    } else if (args[0] instanceof Short) {
      value = new BigDecimal(((Short) args[0]).shortValue());

    } else {
      throw ErrorMessages2.formatWithType("Function",                                                 ErrorMessages2.format("The parameter is not a numeric."),
                                                  new Object[0]);
    } 

    return value.setScale(scale, RoundingMode.DOWN);
  }
}
