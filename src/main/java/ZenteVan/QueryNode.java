package ZenteVan;

/** A statement that yields rows, with the columns it yields. */
public abstract class QueryNode extends Command2 {
  protected Database database;

  protected QueryNode(Object dialect) {
    super(dialect);
  }

  public abstract ExpressionList<? extends BaseExpression> getColumns();

  public Database getDatabase() {
    return database;
  }
}
