package ZenteVan;

/** ALTER TABLE ... RENAME TO: the operation with the table's new name. */
public class RenameTableOperation extends AbstractExpression {
  private final ConnectionHandle2 table;

  public RenameTableOperation(ConnectionHandle2 table) {
    super(OperationType.RENAME_TABLE, new ExpressionList<Expression>(), false, false, false);
    this.table = table;
  }

  /** The new name of the table. */
  public ConnectionHandle2 getTable() {
    return table;
  }
}
