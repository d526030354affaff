package ZenteVan;

public class MinuteFunction extends AbstractFunction {
  public MinuteFunction() {
    super("MINUTE", 4, 1, 1);
  }

  /// Returns the minute of the argument's date/time value, or `null` when the argument is null.
  @Override
  public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
    checkArguments(arguments);
    // A null argument returns null before conversion, so the converter never sees null.
    if (isNull(arguments[0])) {
      return null;
    }
    DateTimeValue value = converter.toDateTime(arguments[0], new DateTimeValue());
    return value.getMinute();
  }
}
