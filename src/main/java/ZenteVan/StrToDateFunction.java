package ZenteVan;

/**
 * Converts a given string in the specified format to a date time value. 
 */
public class StrToDateFunction extends AbstractFunction
{
  /**
   * Constructor.
   */
  public StrToDateFunction()
  {
    // Takes exactly two arguments and returns a date-time value.
    super("STRTODATE", 93, 2, 2);
  }

  /**
   * StrToDate(String StringExpression, String FormatExpression)
   */
  @Override
  public Object evaluate(EvalContext ph, Object[] params)
    throws Exception
  {
    // (StringExpression, FormatExpression) / Date
    checkArguments(params);

    // A null input string gives null without parsing.
    if (isNull(params[0]))
      return null;

    String stringExpression = converter.asString(params[0], "");
    String formatExpression = converter.asString(params[1], "");
    try
    {
      // A string that does not match the format yields null instead of an error.
      return DateTimeValue.parse(
        stringExpression, formatExpression);
    }
    catch (Exception ex)
    {
      // Function should return null
      return null;
    }
  }
}
