package ZenteVan;

import java.util.Vector;

/**
 * The values of a function's text arguments as one list: an argument written as a JSON array
 * ([1, 2, "3"]) gives each of its items, any other argument gives itself; null arguments are left out.
 */
public final class ArgumentFlattener {
  private ArgumentFlattener() {
  }

  public static Vector flatten(String[] args) {
    Vector<String> values = new Vector<String>();
    if (args == null) {
      return values;
    }
    for (String arg : args) {
      if (arg == null) {
        continue;
      }
      String text = arg.trim();
      if (text.startsWith("[") && text.endsWith("]")) {
        addItems(text.substring(1, text.length() - 1), values);
      } else {
        values.add(arg);
      }
    }
    return values;
  }

  /** Adds the items of the inside of a JSON array, nested arrays flattened, strings unquoted. */
  private static void addItems(String body, Vector<String> values) {
    StringBuilder item = new StringBuilder();
    boolean inString = false;
    boolean quoted = false;
    for (int i = 0; i < body.length(); i++) {
      char c = body.charAt(i);
      if (inString) {
        if (c == '\\' && i + 1 < body.length()) {
          char n = body.charAt(++i);
          switch (n) {
            case 'n': item.append('\n'); break;
            case 't': item.append('\t'); break;
            case 'r': item.append('\r'); break;
            case 'b': item.append('\b'); break;
            case 'f': item.append('\f'); break;
            case 'u':
              if (i + 4 < body.length()) {
                item.append((char) Integer.parseInt(body.substring(i + 1, i + 5), 16));
                i += 4;
              }
              break;
            default: item.append(n); break;
          }
        } else if (c == '"') {
          inString = false;
        } else {
          item.append(c);
        }
      } else if (c == '"') {
        inString = true;
        quoted = true;
      } else if (c == '[' || c == ']') {
        continue;
      } else if (c == ',') {
        addItem(item, quoted, values);
        item.setLength(0);
        quoted = false;
      } else if (!Character.isWhitespace(c)) {
        item.append(c);
      }
    }
    addItem(item, quoted, values);
  }

  private static void addItem(StringBuilder item, boolean quoted, Vector<String> values) {
    String value = item.toString();
    if (!quoted && (value.length() == 0 || value.equals("null"))) {
      return;
    }
    values.add(value);
  }
}
