package ZenteVan;

/**
 * Base for scalar functions with a fixed name, return type and argument-count range. Subclasses
 * supply evaluate; none is an aggregate or window function.
 */
abstract class AbstractFunction implements FunctionDef
{
  private final String  name;
  private final int     returnType;
  private final int     minArgs;
  private final int     maxArgs;
  
  /**
   * A negative maxArgs means there is no upper limit on the argument count. A returnType of -99
   * makes inheritsArgumentType return true.
   */
  public AbstractFunction(String name, int returnType, int minArgs, int maxArgs)
  {
    this.name = name;
    this.returnType  = returnType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public boolean isAggregate()
  {
    return false;
  }

  @Override
  public boolean isWindowFunction()
  {
    return false;
  }

  @Override
  public boolean isScalar()
  {
    return true;
  }
  
  @Override
  public int getReturnType(Object[] params)
  {
    return returnType;
  }
  
  @Override
  public int getMaxArgs()
  {
    return maxArgs;
  }

  @Override
  public int getMinArgs()
  {
    return minArgs;
  }

  /** Converts the arguments. */
  protected static final DateValueConverter converter = new DateValueConverter();

  /** The JDBC types the arguments are read as, where a function declares them (else null). */
  protected int[] parameterTypes;

  public int[] getParameterTypes()
  {
    return parameterTypes;
  }

  @Override
  public boolean isNullable()
  {
    return false;
  }

  @Override
  public boolean inheritsArgumentType()
  {
    return returnType == -99;
  }

  @Override
  public boolean isDeterministic()
  {
    return true;
  }

  @Override
  public boolean isPassThrough()
  {
    return false;
  }

  /** Throws when the number of arguments is not one the function takes. */
  protected void checkArguments(Object[] args) throws SqlException
  {
    // A null argument array counts as zero arguments, so a function with minArgs 0 accepts it.
    int count = args == null ? 0 : args.length;
    if (count < minArgs || (maxArgs >= 0 && count > maxArgs))
    {
      // Example: min 1 and max 2 report "1 to 2"; min 2 and max 2 report "2"; min 1 and max -1
      // report "at least 1".
      String expected = maxArgs < 0 ? "at least " + minArgs : minArgs == maxArgs ? "" + minArgs : minArgs + " to " + maxArgs;
      throw ErrorMessages2.formatWithType("Function", "The function {0} takes {1} parameter(s), but {2} were given.", name, expected, "" + count);
    }
  }

  protected static boolean isNull(Object value)
  {
    return value == null;
  }

  /** A numeric result: null when it is not a number (NaN or infinite). */
  protected static Object toResult(double value)
  {
    // The result of 0.0/0.0 and any overflow to infinity also become null instead of a non-finite
    // Double.
    return Double.isNaN(value) || Double.isInfinite(value) ? null : Double.valueOf(value);
  }

  /** The argument as a date-time value, or the default when it is null. */
  protected static DateTimeValue toDate(EvalContext context, Object value, DateTimeValue defaultValue) throws SqlException
  {
    // The context is not used; only the shared converter decides the result.
    return converter.toDateTime(value, defaultValue);
  }
}
