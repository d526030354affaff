package ZenteVan;

/** A column of a query's result as the query metadata describes it: the table (alias) it comes from and its name. */
class QueryColumnEntry {
  public final String tableAlias;
  public final String columnName;
  /** The column is computed (an expression) or renamed by an alias. */
  public final boolean derived;
  /** The column was taken from the table's schema (a * was expanded). */
  public final boolean fromSchema;

  QueryColumnEntry(String tableAlias, String columnName, boolean derived, boolean fromSchema) {
    this.tableAlias = tableAlias;
    this.columnName = columnName;
    this.derived = derived;
    this.fromSchema = fromSchema;
  }
}
