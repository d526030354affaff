/*
 * Computes the smallest number among the arguments of the JSON_MIN function (result type 8, one or
 * two arguments). When the first argument is a JsonDocument, the second is taken as a JSON path,
 * and any "[x]" in it is expanded over the array elements by recursion in resolvePath. Otherwise
 * every argument is turned into a string, flattened, and parsed as a double while the running
 * minimum is kept. Empty strings are skipped, and if nothing is left the result is null.
 */
package ZenteVan;

import java.util.Vector;

public class JsonMinFunction extends AbstractFunction
{
  public JsonMinFunction()
  {
    super("JSON_MIN", 8, 1, 2);
  }

  @Override
  public Object evaluate(EvalContext ph, Object[] params)
    throws Exception
  {
    // Throws unless there are one or two arguments.
    checkArguments(params);

    // Convert the parameters to strings, except for a leading JSON document
    JsonDocument doc = null;
    String[] paramsArray = new String[params.length];

    for (int ii = 0; ii < params.length; ii++)
    {
      Object val = params[ii];
      if (ii == 0 && (val instanceof JsonDocument))
        doc = (JsonDocument)val;
      else
        paramsArray[ii] = converter.asString(val, null);
    }

    // Use the JSON document to collect data
    if (doc != null)
    {
      String jpath = JsonPathParser.normalize(paramsArray[1]);
      try
      {
        // A path that is missing or holds no number yields 0 from readDouble, not null.
        return readDouble(doc, jpath);
      }
      catch (Exception ex)
      {
        // A failure while reading the document is logged at level 3 when a connection and its
        // logger exist, and the function then returns null instead of throwing.
        TableMetadataSource pConn = ph.getConnection();
        if (pConn != null)
        {
          Logger2 log = pConn.getConfig();
          if (log != null)
            log.log(3, Messages.FUNCTIONS, "{0}: {1}", 
              "JSON_MIN", StringUtil.describe(ex));
        }

        return null;
      }
    }

    // Analyze string values
    Vector vals = ArgumentFlattener.flatten(paramsArray);
    Double mindbl = null;

    for (Object strVal : vals)
    {
      if (!StringUtil.isNullOrEmpty((String)strVal)) 
      {
        try
        {
          // Example: "3", "" and "1.5" skip the empty string and end with 1.5. A value that cannot
          // be parsed raises the "not a numeric" error, even when an earlier value was valid.
          double cdbl = converter.toDouble((String)strVal, 0.0);
          if (mindbl == null)
            mindbl = cdbl;
          else if ((mindbl).doubleValue() > cdbl)
            mindbl = cdbl;
        }
        catch (Exception ex)
        {
          throw ErrorMessages2.formatWithType("Function",
            ErrorMessages2.format("The value {0} is not a numeric.",
              new Object[] { strVal }), new Object[0]);
        }
      }
    }

    return mindbl;
  }

  /**
   * Extract a double from a JSON document.
   */
  private static double readDouble(JsonDocument doc, String jpath) 
    throws Exception
  {
    Object val = resolvePath(doc, jpath);
    // resolvePath returns either null or a Double, so the cast holds.
    return val == null ? 0 : (Double)val;
  }

  /**
   * Recursively resolves a JPath in the document.
   */
  private static Object resolvePath(JsonDocument doc, String jpath) 
    throws Exception
  {
    // A path with no "[x]" names a single value. It yields a number only when the selected text is
    // numeric, and null otherwise.
    if (!jpath.contains("[x]"))
    {
      if (!doc.hasPath(jpath))
        return null;

      doc.select(jpath);
      String s = doc.getValue();
      return !StringUtil.isNumeric(s) ? null : StringUtil.toDouble(s, 0.0);
    }

    Object ret = null;
    int jpathLen = jpath.length();
    int x = jpath.indexOf("[x]");
    String prefix = jpath.substring(0, x);
    String suffix = jpath.substring(x + "[x]".length(), jpathLen);
    // The element count is read once before the loop, because each recursive call changes the
    // document's selection. Example: "$.a[x].b" over three elements resolves "$.a[0].b" to
    // "$.a[2].b" and keeps the smallest non-null value. A further "[x]" in the suffix is expanded
    // by the recursive call.
    doc.select(prefix);
    int cnt = doc.getCount();
    for (int ii = 0; ii < cnt; ii++)
    {
      StringBuilder sb = new StringBuilder();
      sb.append(prefix);
      sb.append("[");
      sb.append(ii);
      sb.append("]");
      sb.append(suffix);
      Object cval = resolvePath(doc, sb.toString());
      if (cval == null) continue;
      if (ret == null) ret = cval;
      else if ((Double)cval < (Double)ret) ret = cval;
    }
    return ret;
  }
}
