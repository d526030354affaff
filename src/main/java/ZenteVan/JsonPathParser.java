package ZenteVan;

/**
 * Paths given to the JSON aggregate functions (JSON_MIN, JSON_MAX): a JSONPath such as
 * $.test.data[x] or $.items[*].price, made into the path form JsonDocument selects by
 * (/json/test/data[x], /json/items[x]/price), where each array wildcard is written [x] for the
 * functions to replace with the item indexes. A path already in that form is kept.
 */
public final class JsonPathParser {
  private JsonPathParser() {
  }

  public static String normalize(String path) {
    String p = (path == null) ? "" : path.trim();
    if (p.startsWith("/")) {
      return p.replace("[*]", "[x]");
    }
    if (p.startsWith("$")) {
      p = p.substring(1);
    }
    StringBuilder sb = new StringBuilder("/json");
    int i = 0;
    while (i < p.length()) {
      char c = p.charAt(i);
      if (c == '.') {
        i++;
        continue;
      }
      if (c == '[') {
        int end = p.indexOf(']', i);
        if (end < 0) {
          end = p.length();
        }
        String index = p.substring(i + 1, end).trim();
        if (index.length() > 1 && (index.charAt(0) == '\'' || index.charAt(0) == '"')) {
          sb.append('/').append(index, 1, index.length() - 1);
        } else if (index.equals("*") || index.equalsIgnoreCase("x")) {
          sb.append("[x]");
        } else {
          sb.append('[').append(index).append(']');
        }
        i = end + 1;
        continue;
      }
      int end = i;
      while (end < p.length() && p.charAt(end) != '.' && p.charAt(end) != '[') {
        end++;
      }
      sb.append('/').append(p, i, end);
      i = end;
    }
    return sb.toString();
  }
}
