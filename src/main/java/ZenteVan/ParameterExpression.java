package ZenteVan;

/** A constant or parameter standing as a select item, with an optional alias. */
public class ParameterExpression extends Literal {
  private final Literal expression;

  public ParameterExpression(String alias, Literal expression) {
    super(expression.getValue());
    this.expression = expression;
    if (alias != null) setAlias(alias);
  }

  /** The constant or parameter marker the item stands for. */
  @Override
  public Literal getExpression() {
    return expression;
  }

  @Override
  public boolean isLiteral() {
    return expression.isLiteral();
  }

  @Override
  public boolean isNullLiteral() {
    return expression.isNullLiteral();
  }

  @Override
  public boolean isParameter() {
    return expression.isParameter();
  }

  @Override
  public String getParameterName() {
    return expression.getParameterName();
  }

  @Override
  public int getParameterIndex() {
    return expression.getParameterIndex();
  }

  @Override
  public String getText() {
    return hasAlias() ? toSql() + " AS " + Serializer.quoteName(getAlias()) : toSql();
  }

  @Override
  public String toSql() {
    return expression.toSql();
  }

  @Override
  public Object clone() {
    return new ParameterExpression(hasAlias() ? getAlias() : null, (Literal) expression.clone());
  }
}
