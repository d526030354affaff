/*
 * Turns parsed function-call nodes into SQL text for a dialect with functions such as
 * DATETIME_ADD, EXTRACT, SAFE_CAST and FORMAT_DATETIME. translateFunction lowercases the call
 * name, checks the argument count for that name, and assembles the output string. It hands operand
 * rendering to the BaseSqlWriter and type-name rendering to the AbstractExpressionVisitor given to
 * the constructor. Date-part arguments pass through datePartOf (shape and pattern check),
 * datePartName (alias to canonical name), and for some functions normalizeDatePart and
 * applyWeekMode, before being spliced in. Most operands go through wrapCast so their SQL type is
 * explicit, and translateCast folds constant CAST inputs into literal text.
 */
package ZenteVan;

import java.util.regex.Pattern;

public class FunctionWriter
{
  /**
   * Accepts a bare identifier, optionally followed by one parenthesised identifier, e.g. "week" or
   * "week(monday)". datePartOf rejects any part text that fails this match before that text is
   * spliced into SQL, so quotes, spaces between words or semicolons never reach the output.
   */
  private static final Pattern DATE_PART_PATTERN = Pattern.compile("[A-Za-z_]+(\\s*\\(\\s*[A-Za-z_]+\\s*\\))?");
  /**
   * Week modes must be one run of letters and underscores. weekModeOf checks this before the value
   * is concatenated inside WEEK(...).
   */
  private static final Pattern WEEK_MODE_PATTERN = Pattern.compile("[A-Za-z_]+");

  /**
   * Writes every operand and binary expression this class emits, either directly or through
   * wrapCast.
   */
  private BaseSqlWriter expressionConverter;
  /**
   * Used only through renderString, to map a CAST or SAFE_CAST type name into the dialect's name.
   * translateCast then compares the result against strings such as "INT64" and "BOOL".
   */
  private AbstractExpressionVisitor typeNameMapper;

  public FunctionWriter(BaseSqlWriter converter, AbstractExpressionVisitor typeNameMapper)
  {
    this.expressionConverter = converter;
    this.typeNameMapper = typeNameMapper;
  }


  /**
   * Returns the SQL text for one call and throws through ExceptionFactory when the argument count
   * does not fit the name. Names are compared after lowercasing, so "DateAdd" and "DATEADD" match
   * the same branch. An unrecognised name returns an empty string instead of throwing.
   */
  public String translateFunction(FunctionCall expr) throws Exception
  {
    String name = StringUtil.toLowerCase(expr.getName());
    ExpressionList params = expr.getParameters();

    StringBuilder query = new StringBuilder();

    // Each single-argument date function uses its own name as the date part. For example
    // "dayofmonth" is mapped by datePartName to DAY and becomes EXTRACT(DAY FROM CAST(x AS
    // DATETIME)).
    if (name.equals("year") || name.equals("isoyear") || name.equals("dayofyear") || 
        name.equals("quarter") || name.equals("month") || name.equals("dayofmonth") ||
        name.equals("week") || name.equals("isoweek") || 
        name.equals("dayofweek") || name.equals("day") || 
        name.equals("hour") || name.equals("minute") || name.equals("second") )
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "Date function " + name + " requires 1 parameter"));

      // A null week mode means a WEEK part is emitted without a mode.
      query.append(extractDatePart(name, (Expression2) params.get(0), null));
    }
    else if (name.equals("dateadd"))
    {
      if (params.size() != 3)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "DATEADD function requires two parameters"));

      // The source order is (part, amount, date) but the output order is (date, INTERVAL amount
      // PART). For example DATEADD(dd, 5, d) becomes DATETIME_ADD(CAST(d AS DATETIME), INTERVAL
      // CAST(5 AS INT64) DAY).
      query.append("DATETIME_ADD(");
      query.append(wrapCast((Expression2) params.get(2), "DATETIME"));
      query.append(", INTERVAL ").append(wrapCast((Expression2) params.get(1), "INT64"));
      // The part is canonicalised and then normalized, so DATEADD(dy, 1, d) and DATEADD(dw, 1, d)
      // both add one DAY.
      query.append(" ").append(normalizeDatePart(datePartName(datePartOf((Expression2) params.get(0)))));
      query.append(")");
    }
    else if (name.equals("datediff"))
    {
      if (params.size() != 3 && params.size() != 4)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "DATEDIFF function requires three or four parameters"));

      // The third argument is written first and the second argument next, so the source order
      // (part, start, end) becomes (end, start, part) in the output.
      query.append("DATETIME_DIFF(");
      query.append(wrapCast((Expression2) params.get(2), "DATETIME"));
      query.append(", ").append(wrapCast((Expression2) params.get(1), "DATETIME"));
      String weekMode = null;
      if (params.size() == 4)
        weekMode = weekModeOf((Expression2) params.get(3));
      // The part is canonicalised before applyWeekMode, so aliases such as "wk" still pick up the
      // mode. For example DATEDIFF(wk, a, b, 'SUNDAY') ends in ", WEEK(SUNDAY))".
      String part = normalizeDatePart(datePartName(datePartOf((Expression2) params.get(0))));
      query.append(", ");
      query.append(applyWeekMode(part, weekMode));
      query.append(")");
    }
    else if (name.equals("date_trunc2"))
    {
      if (params.size() != 2 && params.size() != 3)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "DATE_TRUNC2 function requires two parameters"));

      String weekMode = null;
      if (params.size() == 3)
        weekMode = weekModeOf((Expression2) params.get(2));

      // DATE_TRUNC2 takes (part, date[, week mode]) and is emitted as DATETIME_TRUNC(date, part),
      // with the same part handling as DATEDIFF.
      String part = normalizeDatePart(datePartName(datePartOf((Expression2) params.get(0))));

      query.append("DATETIME_TRUNC(");
      query.append(wrapCast((Expression2) params.get(1), "DATETIME"));
      query.append(", ");
      query.append(applyWeekMode(part, weekMode));
      query.append(")");
    }
    else if (name.equals("datename"))
    {
      if (params.size() != 2)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "DATENAME function requires two parameters"));

      // Here the part is not normalized, so DAYOFWEEK and DAYOFYEAR keep their own format codes.
      // Every canonical name datePartName can return has a code in the chain below, so format is
      // never left empty.
      String part = datePartName(datePartOf((Expression2) params.get(0)));

      String formatted;
      String format = "";
      if (part.equals("YEAR")) format = "%Y";
      else if (part.equals("QUARTER")) format = "%Q";
      else if (part.equals("MONTH")) format = "%B";
      else if (part.equals("DAYOFYEAR")) format = "%j";
      else if (part.equals("DAY")) format = "%d";
      else if (part.equals("WEEK")) format = "%W";
      else if (part.equals("DAYOFWEEK")) format = "%A";
      else if (part.equals("HOUR")) format = "%H";
      else if (part.equals("MINUTE")) format = "%M";
      else if (part.equals("SECOND")) format = "%S";
      else if (part.equals("MILLISECOND")) format = "%E3S";
      else if (part.equals("MICROSECOND")) format = "%E6S";
      else if (part.equals("ISOWEEK")) format = "%V";
      else if (part.equals("ISOYEAR")) format = "%G";

      // LTRIM with '0' strips leading zeros, so a day of "05" becomes "5". The CASE on the next
      // line restores a value that was all zeros: an hour of "00" trims to '' and is replaced by
      // '0'. The formatted expression text appears twice in the output.
      formatted = "LTRIM(FORMAT_DATETIME('" + format + "', " + wrapCast((Expression2) params.get(1), "DATETIME") + "), '0')";
      query.append("(CASE WHEN ").append(formatted).append(" = '' THEN '0' ELSE ").append(formatted).append(" END)");
    }
    else if (name.equals("datepart"))
    {
      if (params.size() != 2 && params.size() != 3)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "DATEPART function requires two or three parameters"));

      String weekMode = null;
      if (params.size() == 3)
        weekMode = weekModeOf((Expression2) params.get(2));

      // The raw part text is passed in and extractDatePart canonicalises it. Without
      // normalization, DAYOFWEEK and DAYOFYEAR stay as EXTRACT parts here rather than turning into
      // DAY.
      query.append(extractDatePart(datePartOf((Expression2) params.get(0)), (Expression2) params.get(1), weekMode));
    }
    else if (name.equals("date_diff") || name.equals("datetime_diff") || name.equals("timestamp_diff"))
    {
      if (params.size() != 3)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, name.toUpperCase() + " function requires three parameters"));

      // The date_diff family is passed through with its lowercased name. Only the third argument
      // changes: datePartOf validates it and returns its text, lowercasing it when it is a column
      // reference.
      query.append(name).append("(")
              .append(expressionConverter.writeExpression((Expression2) params.get(0))).append(",")
              .append(expressionConverter.writeExpression((Expression2) params.get(1)))
              .append(",").append(datePartOf((Expression2) params.get(2))).append(")");
    }
    else if (name.equals("date_trunc") || name.equals("datetime_trunc") || name.equals("timestamp_trunc"))
    {
      if (params.size() != 2)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, name.toUpperCase() + " function requires two parameters"));

      // Same pass-through as the diff family, but here the part is the second argument.
      query.append(name).append("(");
      query.append(expressionConverter.writeExpression((Expression2) params.get(0)));
      query.append(",");
      query.append(datePartOf((Expression2) params.get(1)));
      query.append(")");
    }
    else if (name.equals("last_day"))
    {
      if (params.size() != 1 && params.size() != 2)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, name.toUpperCase() + " function requires one or two parameters"));

      // The optional second argument is a date part, checked by datePartOf in the same way.
      query.append(name).append("(");
      query.append(expressionConverter.writeExpression((Expression2) params.get(0)));
      if (params.size() == 2)
      {
        query.append(",");
        query.append(datePartOf((Expression2) params.get(1)));
      }

      query.append(")");
    }
    else if (name.equals("datefromparts"))
    {
      if (params.size() != 3)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "DATEFROMPARTS function requires three parameters"));

      // DATEFROMPARTS(y, m, d) becomes DATE(y, m, d), with each component cast to INT64.
      query.append("DATE(");
      query.append(wrapCast((Expression2) params.get(0), "INT64"));
      query.append(", ").append(wrapCast((Expression2) params.get(1), "INT64"));
      query.append(", ").append(wrapCast((Expression2) params.get(2), "INT64"));
      query.append(")");
    }
    else if (name.equals("current_date") || name.equals("current_time") || name.equals("current_timestamp"))
    {
      // The argument count is not checked here. Any arguments are dropped and the output is, for
      // example, current_date().
      query.append(name).append("()");
    }
    else if (name.equals("left"))
    {
      if (params.size() != 2)
          throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "LEFT function requires two parameters"));

      query.append("LEFT(");
      query.append(wrapCast((Expression2) params.get(0), "STRING"));
      query.append(", ");
      query.append(wrapCast((Expression2) params.get(1), "INT64"));
      query.append(")");
    }
    else if (name.equals("right"))
    {
      if (params.size() != 2)
          throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "RIGHT function requires two parameters"));

      query.append("RIGHT(");
      query.append(wrapCast((Expression2) params.get(0), "STRING"));
      query.append(", ");
      query.append(wrapCast((Expression2) params.get(1), "INT64"));
      query.append(")");
    }
    else if (name.equals("ascii"))
    {
      if (params.size() != 1)
          throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "ASCII function requires one parameter"));

      query.append("ASCII(");
      query.append(wrapCast((Expression2) params.get(0), "STRING"));
      query.append(")");
    }
    else if (name.equals("char") || name.equals("unicode"))
    {
      if (params.size() != 1)
          throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "CHAR and UNICODE functions require one parameter"));

      // UNICODE takes a string. CHR takes an integer code point, so the cast target differs
      // between the two names.
      if (name.equals("unicode"))
        query.append("UNICODE(").append(wrapCast((Expression2) params.get(0), "STRING"));
      else
        query.append("CHR(").append(wrapCast((Expression2) params.get(0), "INT64"));
      query.append(")");
    }
    else if (name.equals("substring"))
    {
      if (params.size() != 2 && params.size() != 3)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "SUBSTRING function requires two or three parameters"));

      // SUBSTRING is renamed to SUBSTR. The start and optional length are cast to INT64 and passed
      // on unchanged, with no index shifting.
      query.append("SUBSTR(");
      query.append(wrapCast((Expression2) params.get(0), "STRING"));
      query.append(", ").append(wrapCast((Expression2) params.get(1), "INT64"));

      if (params.size() == 3)
        query.append(", ").append(wrapCast((Expression2) params.get(2), "INT64"));

      query.append(")");
    }
    else if (name.equals("startswith"))
    {
      if (params.size() != 2)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "STARTSWITH function requires three parameters"));

      query.append("STARTS_WITH(");
      query.append(wrapCast((Expression2) params.get(0), "STRING"));
      query.append(", ").append(wrapCast((Expression2) params.get(1), "STRING"));
      query.append(")");
    }
    else if (name.equals("endswith"))
    {
      if (params.size() != 2)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "ENDSWITH function requires three parameters"));

      query.append("ENDS_WITH(");
      query.append(wrapCast((Expression2) params.get(0), "STRING"));
      query.append(", ").append(wrapCast((Expression2) params.get(1), "STRING"));
      query.append(")");
    }
    else if (name.equals("space"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "SPACE function requires one parameter"));

      // SPACE(n) is written as n repetitions of a single space.
      query.append("REPEAT(' ', ");
      query.append(wrapCast((Expression2) params.get(0), "INT64"));
      query.append(")");
    }
    else if (name.equals("len"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "LEN function requires one parameter"));

      query.append("LENGTH(");
      query.append(wrapCast((Expression2) params.get(0), "STRING"));
      query.append(")");
    }
    else if (name.equals("contains"))
    {
      if (params.size() != 2)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "CONTAINS function requires one parameter"));

      // STRPOS is wrapped in a comparison with zero, so the result is a boolean rather than a
      // position.
      query.append("(STRPOS(");
      query.append(wrapCast((Expression2) params.get(0), "STRING"));
      query.append(",").append(wrapCast((Expression2) params.get(1), "STRING"));
      query.append(")!=0)");
    }
    else if (name.equals("concat"))
    {
      query.append(translateConcat(expr));
    }
    else if (name.equals("locate") || name.equals("position"))
    {
      // LOCATE accepts 2 or 3 arguments through the empty branch. Any other LOCATE count, and any
      // POSITION count other than 2, reaches the throw with the message for that name.
      if (name.equals("locate") && (params.size() == 2 || params.size() == 3))
      {
        //ok
      }
      else if (params.size() !=2)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, name.equals("locate") ? "LOCATE function requires 2 or 3 parameters" : "POSITION function requires 2 parameters"));

      // The first two arguments are swapped: the second argument is written first and the first
      // argument second. The optional third argument is cast to INT64 and appended last.
      query.append("INSTR(");
      query.append(wrapCast((Expression2) params.get(1), "STRING"));
      query.append(", ");
      query.append(wrapCast((Expression2) params.get(0), "STRING"));
      if (params.size() == 3)
      {
        query.append(", ");
        query.append(wrapCast((Expression2) params.get(2), "INT64"));
      }
      query.append(")");
    }
    else if (name.equals("expr"))
    {
      // Returns at once, since translateExpr builds its own text through the converter.
      return translateExpr(expr);
    }
    else if (name.equals("negate"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "NEGATE function requires one parameter"));

      query.append("-(")
              .append(expressionConverter.writeExpression((Expression2) params.get(0)))
              .append(")");
    }
    else if (name.equals("stdev"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "STDEV function requires one parameter"));

      query.append("STDDEV(")
              .append(expressionConverter.writeExpression((Expression2) params.get(0)))
              .append(")");
    }
    else if (name.equals("stdevp"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "STDEVP function requires one parameter"));

      query.append("STDDEV_POP(")
              .append(expressionConverter.writeExpression((Expression2) params.get(0)))
              .append(")");
    }
    else if (name.equals("var"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "VAR function requires one parameter"));

      query.append("VARIANCE(")
              .append(expressionConverter.writeExpression((Expression2) params.get(0)))
              .append(")");
    }
    else if (name.equals("varp"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "VARP function requires one parameter"));

      query.append("VAR_POP(")
              .append(expressionConverter.writeExpression((Expression2) params.get(0)))
              .append(")");
    }
    else if (name.equals("cot"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "COT function requires one parameter"));

      // Cotangent is computed as 1 / TAN(x), and NULL is returned when TAN(x) is zero, which
      // avoids dividing by zero. The operand text is emitted twice.
      query.append("(CASE WHEN TAN(")
              .append(expressionConverter.writeExpression((Expression2) params.get(0)))
              .append(") = 0 THEN NULL ELSE 1 / TAN(")
              .append(expressionConverter.writeExpression((Expression2) params.get(0)))
              .append(") END)");
    }
    else if (name.equals("square"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "SQUARE function requires one parameter"));

      // The operand is rendered once and then repeated on both sides of the product.
      String operand = expressionConverter.writeExpression((Expression2) params.get(0));
      query.append("(")
              .append(operand).append("*").append(operand)
              .append(")");
    }
    else if (name.equals("sqrt"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "SQRT function requires one parameter"));

      String operand = expressionConverter.writeExpression((Expression2) params.get(0));
      // Negative operands yield NULL. The operand text appears twice in the output.
      query.append("(CASE WHEN ")
              .append(operand).append(" < 0 THEN NULL ELSE SQRT(")
              .append(operand).append(") END)");
    }
    else if (name.equals("pi"))
    {
      if (params.size() != 0)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "PI function requires no parameters"));

      // The same ten-decimal constant is used by the RADIANS and DEGREES branches below.
      query.append("3.1415926535");
    }
    else if (name.equals("radians"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "RADIANS function requires no parameters"));

      // The operand is cast to FLOAT64 before scaling, so x becomes x * pi / 180.
      query.append("(").append(wrapCast((Expression2) params.get(0), "FLOAT64"));
      query.append(" * 3.1415926535 / 180)");
    }
    else if (name.equals("degrees"))
    {
      if (params.size() != 1)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "DEGREES function requires no parameters"));

      query.append("(").append(wrapCast((Expression2) params.get(0), "FLOAT64"));
      query.append(" * 180 / 3.1415926535)");
    }
    else if (name.equals("cast"))
    {
      query.append(translateCast(expr));
    }
    else if (name.equals("safe_cast"))
    {
      if (params.size() != 2)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "SAFE_CAST function requires two parameters"));

      String targetType;
      // The target type may be written as an unquoted identifier, which arrives as a ColumnRef, or
      // as a literal string. Both forms are routed through typeNameMapper.
      if (!(params.get(1) instanceof ColumnRef))
        targetType = ((Expression2)params.get(1)).getValue().asString(null);
      else 
        targetType = ((ColumnRef)params.get(1)).getName();
    
      if (StringUtil.isNullOrEmpty(targetType))
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "Second parameter to SAFE_CAST must be a type name"));

      targetType = typeNameMapper.renderString(targetType);

      // Returns directly, because no further parts follow the cast.
      return "SAFE_CAST(" + expressionConverter.writeExpression((Expression2)params.get(0))+" AS "+ targetType + ")";
    }
    else if (name.equals("iif"))
    {
      if (params.size() != 3)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "IIF function requires 3 parameters"));

      // IIF(cond, a, b) maps one-to-one onto IF(cond, a, b).
      query.append("IF("); 
      query.append(expressionConverter.writeExpression((Expression2) params.get(0)));
      query.append(", ");
      query.append(expressionConverter.writeExpression((Expression2) params.get(1)));
      query.append(", ");
      query.append(expressionConverter.writeExpression((Expression2) params.get(2)));
      query.append(")");
    }
    else if (name.equals("trim")) 
    {
      if (params.size() != 3 && params.size() != 2)
        throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "TRIM function requires 2 or 3 parameters"));

      // The first argument is the trim style. "both" is used as the fallback value, and any style
      // other than leading or trailing produces TRIM.
      String style = ((Expression2)params.get(0)).getValue().asString("both").toLowerCase();
      if (style.equals("leading")) query.append("LTRIM(");
      else if (style.equals("trailing")) query.append("RTRIM(");
      else query.append("TRIM("); // default is both

      // There are two accepted shapes: (style, value) and (style, chars, value). In the
      // three-argument form, a null list entry for chars means no character set is emitted.
      int valueIndex = -1;
      int charsIndex = -1;
      if (params.size() == 3) 
      {
        valueIndex = 2;
        if (params.get(1) != null)
        {
          charsIndex = 1;
        }
      }
      else if (params.size() == 2) 
      {
        valueIndex = 1;
      }


      // valueIndex is always 1 or 2 here, because the count was checked above.
      query.append(wrapCast((Expression2) params.get(valueIndex), "STRING"));
      if (charsIndex != -1)
      {
        query.append(", ").append(wrapCast((Expression2) params.get(charsIndex), "STRING"));
      }

      query.append(")");
    }
    else
    {
      // The builder is already empty for unknown names, so the method returns "".
      query.setLength(0);
    }

    return query.toString();
  }

  /**
   * Canonicalises the part, applies the optional week mode and casts the operand to DATETIME. For
   * example part "wk" with mode "MONDAY" gives EXTRACT(WEEK(MONDAY) FROM CAST(x AS DATETIME)).
   */
  private String extractDatePart(String part, Expression2 expr, String weekMode) throws Exception
  {
    StringBuilder query = new StringBuilder();

    query.append("EXTRACT(");
    query.append(applyWeekMode(datePartName(part), weekMode)).append(" FROM ");
    query.append(wrapCast(expr, "DATETIME"));
    query.append(")");

    return query.toString();
  }

  /**
   * Only DAYOFWEEK and DAYOFYEAR change, both becoming DAY. This is applied for DATEADD, DATEDIFF
   * and DATE_TRUNC2, but not for EXTRACT or DATENAME.
   */
  private String normalizeDatePart(String part)
  {
    if (part.equals("DAYOFWEEK")) 
    {
      part = "DAY"; 
    }
    else if (part.equals("DAYOFYEAR")) 
    {
      part = "DAY"; 
    }
  
    return part;
  }

  /**
   * Only a bare WEEK takes the mode. ISOWEEK and every other part ignore it, and a null or empty
   * mode leaves WEEK unchanged.
   */
  private String applyWeekMode(String part, String weekMode)
  {
    if (part.equals("WEEK") && !StringUtil.isNullOrEmpty(weekMode))
    {
      part = "WEEK(" + weekMode + ")";
    }

    return part;
  }

  /**
   * Maps aliases to canonical part names, ignoring case. Overlaps are resolved by the order of the
   * checks: "m" gives MONTH while "mi" and "n" give MINUTE, and "y" gives DAYOFYEAR while "yy"
   * gives YEAR. Text that matches no alias throws, with the lowercased text in the message.
   */
  private String datePartName(String part) throws Exception
  {
    part = part.toLowerCase();

    if (part.equals("year") || part.equals("yy") || part.equals("yyyy")) return "YEAR"; 
    else if (part.equals("quarter") || part.equals("qq") || part.equals("q")) return "QUARTER";
    else if (part.equals("month") || part.equals("mm") || part.equals("m")) return "MONTH";
    else if (part.equals("dayofyear") || part.equals("dy") || part.equals("y")) return "DAYOFYEAR";
    else if (part.equals("day") || part.equals("dd") || part.equals("d") ||
            part.equals("dayofmonth")) return "DAY";
    else if (part.equals("week") || part.equals("wk") || part.equals("ww")) return "WEEK";
    else if (part.equals("weekday") || part.equals("dw") || 
            part.equals("dayofweek")) return "DAYOFWEEK";
    else if (part.equals("hour") || part.equals("hh")) return "HOUR";
    else if (part.equals("minute") || part.equals("mi") || part.equals("n")) return "MINUTE";
    else if (part.equals("second") || part.equals("ss") || part.equals("s")) return "SECOND";
    else if (part.equals("millisecond") || part.equals("ms")) return "MILLISECOND";
    else if (part.equals("microsecond") || part.equals("mcs")) return "MICROSECOND";
    else if (part.equals("iso_week") || part.equals("isowk") || part.equals("isoww") || part.equals("isoweek"))
    {
      return "ISOWEEK";
    }
    else if (part.equals("isoyear")) return "ISOYEAR";

    throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "DATEPART does not support part " + part));
  }

  /**
   * JSON is the only type rendered as TO_JSON(expr). Every other type becomes CAST(expr AS type),
   * with the type text spliced in unchanged.
   */
  private String wrapCast(Expression2 expr, String type) throws Exception
  {
    if (type.equals("JSON"))
      return "TO_JSON(" + expressionConverter.writeExpression(expr) + ")";
    else
      return "CAST(" + expressionConverter.writeExpression(expr) +  " AS " + type + ")";
  }

  /**
   * A missing value becomes "", which applyWeekMode treats as no mode. Any non-empty text outside
   * WEEK_MODE_PATTERN throws.
   */
  private String weekModeOf(Expression2 expr) throws Exception
  {
    String weekMode = expr.getValue().asString("");
    if (!StringUtil.isNullOrEmpty(weekMode) && !WEEK_MODE_PATTERN.matcher(weekMode).matches())
      throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "Invalid week mode " + weekMode));
    return weekMode;
  }

  /**
   * Accepts three node shapes. A column reference name is lowercased, while literal and
   * column-expression text is kept as it is. Any other node, or a null text, throws the "cannot
   * extract" error, and text that fails DATE_PART_PATTERN throws the "invalid date-part" error.
   */
  private static String datePartOf(Expression2 expr) throws SqlException {
    String part = null;
    if (expr instanceof ColumnRef) {
      part = ((ColumnRef)expr).getName().toLowerCase();
    } else if (expr instanceof Literal) {
      part = ((Literal)expr).asString();
    } else if (expr instanceof ColumnExpression) {
      part = ((ColumnExpression)expr).getName();
    }

    if (part != null) {
      if (DATE_PART_PATTERN.matcher(part).matches())
        return part;
      throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "Unable to convert date function: Invalid date-part " + part));
    }

    throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "Unable to convert date function: Cannot extract date-part from first argument"));
  }

  /**
   * Reads the type name from the second argument and renders it through typeNameMapper. Only the
   * first two arguments are used. A constant first argument is folded by its value kind into
   * literal text; anything else goes through wrapCast.
   */
  private String translateCast(FunctionCall expr) throws Exception
  {
    ExpressionList params = expr.getParameters();
  
    if (params.size() < 2) {
      throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "CAST function requires two parameters"));
    }
    String type = ((Expression2)params.get(1)).getValue().asString("");

    String targetType = typeNameMapper.renderString(type);

    // Constant folding: each value kind either returns literal text, throws for an unsupported
    // target, or falls through to wrapCast.
    if (((Expression2)params.get(0)).isConstant() )
    {
      LiteralValue lit = ((Expression2)params.get(0)).getValue();

      switch (lit.getType()) {
        case BOOLEAN:
        {
          if (targetType.equals("BOOL")) 
          {
            return expressionConverter.writeExpression( 
                new Literal(lit)
            );
          }
          else if (targetType.equals("INT64"))
          {
            // true becomes 1 and false becomes 0.
            return lit.toBoolean(false) ? "1" : "0";
          }
          else
          {
            throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "Unsupported CAST from BOOL to " + targetType));
          }
        }
        case NUMBER:
        {
          if (targetType.equals("INT64"))
          {
            // Rounds half away from zero, so 2.5 becomes 3 and -2.5 becomes -3.
            return roundToInt64(lit);
          }
          else if (targetType.equals("FLOAT64"))
          {
            double number = lit.asDouble(0.0);
            // Uses Java's double text, so the number 2 is written as CAST(2.0 AS FLOAT64).
            return "CAST("+number +" AS FLOAT64)";
          }
          else if (targetType.equals("NUMERIC"))
          {
            double number = lit.asDouble(0.0);
            return "NUMERIC '"+number +"'";
          }
          else if (targetType.equals("BOOL"))
          {
            double number = lit.asDouble(0.0);
            // Zero becomes FALSE. Any other value, NaN included, becomes TRUE.
            return number == 0.0 ? "FALSE" : "TRUE";
          }
          else if (targetType.equals("STRING"))
          {
            // Integer-looking text is printed through asInt, so 42 becomes '42'. Other values use
            // double text, so 1.5 becomes '1.5'.
            if (StringUtil.isInteger(lit.asString(null)))
            {
              int v = lit.asInt(0);
              return "'" + v + "'";
            } else {
              double number = lit.asDouble(0.0);
              return "'" + number + "'";
            }
          }
          else
          {
            throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "Unsupported CAST from number to " + targetType));
          }
        }
        case NULL:
          // A NULL constant stays NULL whatever the target type is.
          return "NULL";
        case STRING:
        {
          if (targetType.equals("STRING")) 
          {
            return expressionConverter.writeExpression( 
                new Literal(lit)
            );
          }
          else if (targetType.equals("INT64"))
          {
            // Numeric text is rounded half up, so "3.5" becomes 4. Text that is not a number
            // becomes 0.
            return roundToInt64(lit);
          }
          else if (targetType.equals("FLOAT64"))
          {
            double number = lit.asDouble(0.0);
            // Unlike the NUMBER case, the FLOAT64 value from a string is written as a bare number,
            // with no CAST around it.
            return "" + number;
          }
          else if (targetType.equals("NUMERIC"))
          {
            double number = lit.asDouble(0.0);
            return "NUMERIC '" + number + "'";
          }
          else if (targetType.equals("BOOL"))
          {
            return lit.toBoolean(false) ? "TRUE" : "FALSE";
          }
          else if (targetType.equals("DATE"))
          {
            // String constants are parsed into a DateTimeValue and reformatted as a typed literal
            // for DATE, TIME, DATETIME or TIMESTAMP.
            DateTimeValue dateTime = lit.asDateTime((DateTimeValue)null);
            return "DATE '" + 
                dateTime.format("yyyy-MM-dd") +
                "'";
          }
          else if (targetType.equals("TIME"))
          {
            DateTimeValue dateTime = lit.asDateTime((DateTimeValue)null);
            return "TIME '" + 
                dateTime.format("HH:mm:ss.ffffff") +
                "'";
          }
          else if (targetType.equals("DATETIME"))
          {
            DateTimeValue dateTime = lit.asDateTime((DateTimeValue)null);
            return "DATETIME '" + 
                dateTime.format("yyyy-MM-dd HH:mm:ss.ffffff") +
                "'";
          }
          else if (targetType.equals("TIMESTAMP"))
          {
            DateTimeValue dateTime = lit.asDateTime((DateTimeValue)null);
            return "TIMESTAMP '" + 
                dateTime.format("yyyy-MM-dd HH:mm:ss.ffffffzzz") +
                "'";
          }
          // A string constant with any other target breaks out of the switch and reaches wrapCast
          // below.
          break;
        }
        case DATETIME:
        {
          if (targetType.equals("STRING"))
          {
            // Backslashes and quotes in the datetime text are escaped before it is placed in
            // single quotes.
            return "'" + escapeStringLiteral(lit.asDateTime((DateTimeValue)null).toString()) + "'";
          }
          else if (targetType.equals("DATE"))
          {
            DateTimeValue dateTime = lit.asDateTime((DateTimeValue)null);
            return "DATE '" + 
                dateTime.format("yyyy-MM-dd") +
                "'";
          }
          else if (targetType.equals("TIME"))
          {
            DateTimeValue dateTime = lit.asDateTime((DateTimeValue)null);
            return "TIME '" + 
                dateTime.format("HH:mm:ss.ffffff") +
                "'";
          }
          else if (targetType.equals("DATETIME"))
          {
            DateTimeValue dateTime = lit.asDateTime((DateTimeValue)null);
            return "DATETIME '" + 
                dateTime.format("yyyy-MM-dd HH:mm:ss.ffffff") +
                "'";
          }
          else if (targetType.equals("TIMESTAMP"))
          {
            DateTimeValue dateTime = lit.asDateTime((DateTimeValue)null);
            return "TIMESTAMP '" + 
                dateTime.format("yyyy-MM-dd HH:mm:ss.ffffffzzz") +
                "'";
          }
          else
          {
            throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "Unsupported CAST from datetime to " + targetType));
          }
        }
      }
    }

    // Reached for non-constant inputs and for string constants whose target has no branch above.
    return wrapCast((Expression2)params.get(0), targetType); 
  }

  /**
   * Non-string literals are quoted at translation time, e.g. 5 becomes '5'. String literals are
   * written by the converter, and every other operand is cast to STRING. A call with no arguments
   * produces CONCAT().
   */
  private String translateConcat(FunctionCall expr) throws Exception
  {
    ExpressionList params = expr.getParameters();

    StringBuilder query = new StringBuilder();

    query.append("CONCAT(");
    for (int i = 0; i < params.size(); i++)
    {
      if (i > 0) query.append(", ");

      Expression2 item = (Expression2) params.get(i);
      if (item instanceof Literal)
      {
        LiteralValue value = item.getValue();
        if (value.getType() != ValueKind.STRING)
        {
          query.append("'");
          query.append(escapeStringLiteral(value.asString(null))); 
          query.append("'");
        }
        else 
        {
          query.append(expressionConverter.writeExpression(item));
        }
      }
      else 
      {
        query.append(wrapCast(item, "STRING"));
      }
    }
    query.append(")");

    return query.toString();
  }

  /**
   * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled
   * again. For example it's becomes it\'s, and null becomes "".
   */
  private static String escapeStringLiteral(String value)
  {
    if (value == null)
      return "";
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  /**
   * Trims the text, parses it as BigDecimal, rounds HALF_UP to scale 0 and prints it without an
   * exponent, so "1E3" gives 1000. Text that does not parse gives "0".
   */
  private static String roundToInt64(LiteralValue lit)
  {
    try
    {
      return new java.math.BigDecimal(lit.asString("").trim()).setScale(0, java.math.RoundingMode.HALF_UP).toPlainString();
    }
    catch (NumberFormatException e)
    {
      return "0";
    }
  }

  /**
   * EXPR(op, left, right) is rebuilt as a BinaryExpression and written by the converter. The
   * operator comes from the first argument's symbol text, which must be a literal. Exactly three
   * arguments are required.
   */
  public String translateExpr(FunctionCall expr) throws Exception
  {
    ExpressionList params = expr.getParameters();
    if (params.size() != 3)
      throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "EXPR function requires one parameter"));

    if ( !(params.get(0) instanceof Literal) )
    {
      throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 0x60004, "EXPR function operator must be constant"));
    }

    BinaryOperator op = BinaryOperator.fromSymbol(((Expression2)params.get(0)).getValue().asString(null));
    BinaryExpression newExpr = new BinaryExpression(op, (Expression2) params.get(1), 
            (Expression2) params.get(2));
    return expressionConverter.writeBinaryExpression(newExpr);
  }


  /**
   * Builds CONCAT(left, right) with both sides cast to STRING, whatever their types.
   */
  public String translateConcatPair(BinaryExpression expr) throws Exception 
  {
    StringBuilder query = new StringBuilder();
    query.append("CONCAT(");
    query.append(wrapCast(expr.getLeft(), "STRING"));
    query.append(", ").append(wrapCast(expr.getRight(), "STRING"));
    query.append(")");

    return query.toString();
  }

}
