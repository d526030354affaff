/*
 * Compares two string arguments, with an optional third argument that turns on case-insensitive
 * comparison.
 */
package ZenteVan;

/**
 * Implements the STRING_COMPARE function.
 */
public class StringCompareFunction extends AbstractFunction
{
    public StringCompareFunction()
    {
       super("STRING_COMPARE", 4, 2, 3);
    }

    @Override
    public Object evaluate(EvalContext cx, Object[] args)
            throws Exception
    {

      boolean bIgnoreCase = false;
      // The third argument is cast to String and parsed, and the comparison stays case-sensitive
      // if parsing fails.
      if(args.length > 2)
          bIgnoreCase =  StringUtil.parseBoolean((String)args[2], false);

      // Nulls order after values: null against text gives 1, text against null gives -1, and two
      // nulls give 0.
      if(isNull(args[0]) && !isNull(args[1]))
          return 1;
      else if(!isNull(args[0]) && isNull(args[1]))
          return -1;
      else if(isNull(args[0]) && isNull(args[1]))
          return 0;

      if(bIgnoreCase)
        return StringUtil.compare(converter.asString(args[0], ""), converter.asString(args[1], ""), true);
      else
        return StringUtil.compare(converter.asString(args[0], ""), converter.asString(args[1], ""), false);
    }
}
