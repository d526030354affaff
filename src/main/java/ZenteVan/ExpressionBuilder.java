package ZenteVan;

/** Builds a copy of a select item, with the alias it is to have. */
public class ExpressionBuilder {
  private BaseExpression source;
  private String alias;
  private boolean aliasGiven;
  private boolean shown;

  /** The item the copy is made from. */
  public ExpressionBuilder from(BaseExpression source) {
    this.source = source;
    return this;
  }

  public ExpressionBuilder setSource(BaseExpression source) {
    return from(source);
  }

  /**
   * The alias of the copy.
   * @param shown false when the copy is to be written without it (in GROUP BY, ORDER BY and conditions)
   */
  public ExpressionBuilder alias(String alias, boolean shown) {
    this.alias = alias;
    this.aliasGiven = true;
    this.shown = shown;
    return this;
  }

  public BaseExpression build() {
    BaseExpression copy = (BaseExpression) source.clone();
    if (aliasGiven) copy.setAlias(shown ? alias : null);
    return copy;
  }
}
