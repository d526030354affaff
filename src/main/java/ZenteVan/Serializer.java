package ZenteVan;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Writes model nodes as SQL text. */
public class Serializer {
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP",
      "HAVING", "ORDER", "BY", "LIMIT", "OFFSET", "UNION", "EXCEPT", "INTERSECT", "JOIN", "INNER", "LEFT", "RIGHT",
      "FULL", "OUTER", "CROSS", "NATURAL", "ON", "USING", "AS", "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE",
      "BETWEEN", "CASE", "WHEN", "THEN", "ELSE", "END", "DISTINCT", "ALL", "INSERT", "INTO", "VALUES", "UPDATE", "SET",
      "DELETE", "CREATE", "DROP", "ALTER", "TABLE", "EXISTS", "WITH", "TRUE", "FALSE", "CAST"));

  /** True for a keyword that cannot stand unquoted as a name or alias. */
  public static boolean isReserved(String word) {
    return RESERVED.contains(word.toUpperCase());
  }

  private final StringBuilder out = new StringBuilder();

  public Serializer write(String text) {
    out.append(text);
    return this;
  }

  public Serializer write(ConnectionHandle2 table) {
    out.append(table.toSql());
    return this;
  }

  public Serializer write(Expression2 expression) {
    out.append(expression.toSql());
    return this;
  }

  public Serializer write(Command2 statement) throws Exception {
    statement.serializeTo(this);
    return this;
  }

  public int length() {
    return out.length();
  }

  @Override
  public String toString() {
    return out.toString();
  }

  /** SQL of the nodes that do not write themselves: a subquery used as a value is written in parentheses. */
  public static String toSql(Expression2 expression) {
    if (expression instanceof WrappedExpression) {
      return "(" + ((WrappedExpression) expression).getExpression().toSql() + ")";
    }
    throw new IllegalStateException("No SQL form for " + expression.getClass().getName());
  }

  /** A name as SQL writes it: in brackets when it is not a plain identifier. */
  public static String quoteName(String name) {
    if (name == null) return "";
    if (isPlainName(name)) return name;
    return "[" + name.replace("]", "]]") + "]";
  }

  public static boolean isPlainName(String name) {
    if (name.isEmpty() || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_' || name.charAt(0) == '#')) return false;
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#')) return false;
    }
    return !isReserved(name);
  }
}
