package ZenteVan;

/** The operator joining two conditions: AND or OR. */
public enum LogicalOperator {
  And("AND"),
  Or("OR");

  private final String text;

  LogicalOperator(String text) {
    this.text = text;
  }

  /** The operator as SQL writes it. */
  public String getText() {
    return text;
  }
}
