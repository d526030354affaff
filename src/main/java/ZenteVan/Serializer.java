package ZenteVan;

/** Writes model nodes as SQL text. */
public class Serializer {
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
    return !SqlParser.isReserved(name);
  }
}
