/*
 * Implements JSON_MAX in two modes. If the first argument is a JsonDocument, the second is a path
 * whose [x] wildcards are expanded over array indexes, and the largest numeric value found there
 * is returned. Otherwise all arguments are flattened into strings, and the result is the numeric
 * maximum of the non-empty ones, or null if there are none.
 */
package ZenteVan;

import java.util.Vector;

public class JsonMaxFunction extends AbstractFunction {
  public JsonMaxFunction() {
    super("JSON_MAX", 8, 1, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] arguments) throws Exception {
    JsonDocument jsonArg = null;

    checkArguments(arguments);

    String[] valueArgs = new String[arguments.length];
    for (int i = 0; i < arguments.length; i++) {
      Object argument = arguments[i];
      // Only the first argument can be a document; in that mode valueArgs[0] stays null and
      // valueArgs[1] holds the path.
      if (i == 0 && argument instanceof JsonDocument) {
        jsonArg = (JsonDocument) argument;
      } else {
        valueArgs[i] = JsonMaxFunction.converter.asString(argument, (String) null);
      }
    }

    if (jsonArg != null) {
      String path = JsonPathParser.normalize(valueArgs[1]);
      try {
        return scalarMax(jsonArg, path);
      } catch (Exception e) {
        TableMetadataSource conn = context.getConnection();
        if (conn != null) {
          Logger2 service = conn.getConfig();
          if (service != null) {
            service.log(3, Messages.FUNCTIONS, "{0}: {1}",
                "JSON_MAX", StringUtil.describe(e));
          }
        }

        return null;
      }
    } else {
      Vector values = ArgumentFlattener.flatten(valueArgs);

      Double maxValue = null;
      for (String argument : (Vector<String>) values) {
        if (StringUtil.isEmpty(argument)) {
          continue;
        }

        try {
          double value = JsonMaxFunction.converter.asDouble(argument, 0.0);

          // The first number seeds the maximum, and a later one replaces it only when strictly
          // greater. For "3", "7", "2" the maximum goes 3.0, then 7.0, and stays 7.0.
          if (maxValue == null) {
            maxValue = Double.valueOf(value);
          } else {
            if (value > maxValue) {
              maxValue = Double.valueOf(value);
            }
          }
        } catch (Exception e) {
          throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("The value {0} is not a numeric.",
              (new Object[]{argument})), new Object[0]);
        }
      }

      return (Object) maxValue;
    }
  }

  /**
   * When nothing numeric matches, the result is 0.0, not null.
   */
  private static double scalarMax(JsonDocument jsonDoc, String path)
      throws Exception {
    Object result = maxOverIndexes(jsonDoc, path);
    if (result == null) {
      return 0.0D;
    }

    return ((Double) result).doubleValue();
  }

  private static Object maxOverIndexes(JsonDocument jsonDoc, String path)
      throws Exception {
    // Without a wildcard the path is read directly; a missing path or a non-numeric value gives
    // null, which the loop below skips.
    if (!path.contains("[x]")) {
      if (jsonDoc.hasPath(path)) {
        jsonDoc.select(path);

        if (StringUtil.isNumeric(jsonDoc.getValue())) {
          return Double.valueOf(StringUtil.toDouble(jsonDoc.getValue(), 0.0D));
        }

        return null;
      }

      return null;
    }

    Object value = null;
    int pathLength = path.length();
    // Only the first [x] is expanded here. For "a[x].b[x]" with three elements under "a", this
    // recurses on "a[0].b[x]", "a[1].b[x]" and "a[2].b[x]", and each of those calls expands the
    // next wildcard. The count is read right after the prefix is selected, before the recursion
    // moves the selection.
    int k = path.indexOf("[x]");
    String prefixPath = path.substring(0, k);
    String suffixPath = path.substring(k + "[x]".length(), pathLength);

    jsonDoc.select(prefixPath);
    int count = jsonDoc.getCount();
    for (int i = 0; i < count; i++) {
      StringBuilder newPath = new StringBuilder();
      newPath.append(prefixPath);
      newPath.append("[");
      newPath.append(i);
      newPath.append("]");
      newPath.append(suffixPath);

      Object result = maxOverIndexes(jsonDoc, newPath.toString());

      if (result != null) {
        if (value == null) {
          value = result;
        } else {
          Double a = (Double) result;
          Double b = (Double) value;

          if (a.doubleValue() > b.doubleValue()) {
            value = result;
          }
        }
      }
    }

    return value;
  }
}
