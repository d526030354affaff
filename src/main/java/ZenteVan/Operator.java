package ZenteVan;

/** An operator of an expression as a dialect renders it: its symbol and, for comparisons, its kind. */
public class Operator {
  private final String symbol;
  private final FilterOperator kind;

  public Operator(String symbol, FilterOperator kind) {
    this.symbol = symbol;
    this.kind = kind;
  }

  public String getSymbol() {
    return symbol;
  }

  /** The comparison it is, or FilterOperator.CUSTOM for other operators. */
  public FilterOperator getKind() {
    return kind == null ? FilterOperator.CUSTOM : kind;
  }

  @Override
  public String toString() {
    return symbol;
  }
}
