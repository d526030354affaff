package ZenteVan;

import java.sql.Types;
import java.util.List;

/**
 * The MOD function class returns the remainder of the first
 * argument divided by the second.
 */
public final class ModFunction extends ColumnFunctionExpression {

  /**
   * Filled on the first compile and reused afterwards. Later changes to the argument types do not
   * change it.
   */
  private ResultType cachedResult;

  /**
   * @param call The function call this expression was created for.
   * @param argList The argument expressions.
   */
  public ModFunction(FunctionCall call, List<QueryEvaluator> argList) {
    super(call, "MOD", argList);
  }

  /**
   * Evaluates the base expression and converts a non-null result
   * to the compiled result type.
   * @param context The expression context passed into this method.
   * @param row The row of the source data.
   * @return The converted value, or null.
   */
  @Override
  public Object evaluate(ConnectionContext2 context, RowCursor row) throws Exception {
    Object resultValue = super.evaluate(context, row);
    if (resultValue == null) {
      return null;
    }

    ResultType rtype =  compile(context);
    resultValue = context.getMetadata().convert(resultValue, rtype.sqlType, rtype.scale, null);
    return resultValue;
  }

  /**
   * Determines the result type of the MOD expression from the argument types.
   * @param context The expression context passed into this method.
   * @return The type of result the compilation returns.
   * @throws Exception if the expression is invalid.
   */
  @Override
  public ResultType compile(ConnectionContext2 context) throws Exception {
    if (cachedResult == null) {
      int desiredType = -99;
      int type1 = argAt(0).compile(context).sqlType;
      int type2 = argAt(1).compile(context).sqlType;

      // DOUBLE, then DECIMAL, then FLOAT win when either operand has that type. Below them, only
      // the second operand decides. For example, INTEGER MOD BIGINT gives BIGINT, while BIGINT MOD
      // INTEGER gives INTEGER.
      if (type1 == Types.DOUBLE || type2 == Types.DOUBLE) {
        desiredType = Types.DOUBLE;
      } else if (type1 == Types.DECIMAL || type2 == Types.DECIMAL) {
        desiredType = Types.DECIMAL;
      } else  if (type1 == Types.FLOAT || type2 == Types.FLOAT) {
        desiredType = Types.FLOAT;
      } else if (type2 == 5003) {
        desiredType = 5003;
      } else if (type2 == Types.BIGINT) {
        desiredType = Types.BIGINT;
      } else if (type2 == 5002) {
        desiredType = 5002;
      } else if (type2 == Types.INTEGER) {
        desiredType = Types.INTEGER;
      } else if (type2 == 5001) {
        desiredType = 5001;
      } else if (type2 == Types.SMALLINT) {
        desiredType = Types.SMALLINT;
      } else if (type2 == 5000) {
        desiredType = 5000;
      } else if (type2 == Types.TINYINT) {
        desiredType = Types.TINYINT;
      }


      // No matching type, for example a VARCHAR divisor, is an error rather than a guess.
      if (desiredType == -99) {
        throw ErrorBuilder.create(ErrorCategory.SQL, "Invalid MOD expression.");
      }

      int[] rightOp = TypeLimits.defaultsFor(
        context.getConfig(), desiredType, null, null, null, false);

      cachedResult = new ResultType(desiredType, rightOp[0], rightOp[1], rightOp[2]);
    }

    return cachedResult;
  }

  /**
   * The MOD function the driver evaluates: the remainder of the first argument divided by the
   * second, with the sign of the first; a whole number for two whole numbers, a double when
   * either is a double, else a decimal. NULL when an argument is NULL; an error for a zero divisor.
   */
  static final class Definition extends AbstractFunction {
    Definition() {
      super("MOD", -99, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
      checkArguments(args);
      if (isNull(args[0]) || isNull(args[1])) {
        return null;
      }
      // A divisor equal to zero as a double raises an error, so 0.0 is rejected too.
      if (converter.asDouble(args[1], 0) == 0) {
        throw ErrorBuilder.create(ErrorCategory.SQL, "Division by zero: MOD({0}, {1}).", args[0], args[1]);
      }
      // Only boxed Long, Integer, Short and Byte count as whole. Java % keeps the sign of the
      // first argument: MOD(-7, 3) = -1.
      if (isWhole(args[0]) && isWhole(args[1])) {
        return Long.valueOf(converter.asLong(args[0], 0) % converter.asLong(args[1], 0));
      }
      // For example, MOD(7.5, 2.0) = 1.5.
      if (args[0] instanceof Double || args[0] instanceof Float || args[1] instanceof Double || args[1] instanceof Float) {
        return Double.valueOf(converter.asDouble(args[0], 0) % converter.asDouble(args[1], 0));
      }
      // Any other input, such as strings or BigDecimal, is converted to DECIMAL, and
      // BigDecimal.remainder gives the result.
      return ((java.math.BigDecimal) converter.convert(args[0], Types.DECIMAL, 0, null))
          .remainder((java.math.BigDecimal) converter.convert(args[1], Types.DECIMAL, 0, null));
    }

    private static boolean isWhole(Object value) {
      return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
    }
  }
}
