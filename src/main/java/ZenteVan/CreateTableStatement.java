package ZenteVan;

/**
 * A parsed CREATE TABLE [IF NOT EXISTS] name (columns...) [AS SELECT]: a view over the
 * parser's CREATE_TABLE statement.
 */
public class CreateTableStatement
{
  private final StatementBase statement;

  public CreateTableStatement(StatementBase statement) {
    this.statement = statement;
  }

  public StatementBase getStatement() {
    return statement;
  }

  /** The table to create. */
  public ConnectionHandle2 getTableRef() {
    return statement.getTable();
  }

  public ConnectionHandle2 getTableHandle() {
    return statement.getTable();
  }

  public String getTableName() {
    return statement.getTableName();
  }

  /** The query of CREATE TABLE ... AS SELECT, else null. */
  public RootNode getAsSelect() {
    return statement.getSelect();
  }

  public ExpressionList<ColumnDefinition> getColumns() {
    return statement.getColumnDefinitions();
  }

  public ExpressionList<ColumnDefinition> getColumnDefinitions() {
    return statement.getColumnDefinitions();
  }

  public boolean isIfNotExists() {
    return statement.isIfNotExists();
  }

  /** Whether an existing table of that name is no error (IF NOT EXISTS). */
  public boolean allowExisting() {
    return statement.isIfNotExists();
  }
}
