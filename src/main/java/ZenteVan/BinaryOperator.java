package ZenteVan;

/** The arithmetic and string operators written between two operands. */
public enum BinaryOperator {
  PLUS("+"),
  MINUS("-"),
  MULTIPLY("*"),
  DIVIDE("/"),
  MODULUS("%"),
  CONCAT("||"),
  BITWISE_AND("&"),
  BITWISE_OR("|"),
  BITWISE_XOR("^");

  private final String symbol;

  BinaryOperator(String symbol) {
    this.symbol = symbol;
  }

  /** The operator as SQL writes it. */
  public String getSymbol() {
    return symbol;
  }

  /** The operator of that symbol ("+", "||", ...) or name ("PLUS", "CONCAT", ...), or null. */
  public static BinaryOperator fromSymbol(String text) {
    if (text == null) return null;
    String t = text.trim();
    for (BinaryOperator op : values()) {
      if (op.symbol.equals(t) || op.name().equalsIgnoreCase(t)) return op;
    }
    return null;
  }
}
