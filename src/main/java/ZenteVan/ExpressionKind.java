package ZenteVan;

/** What a table reference of a FROM clause stands for, as the table rules see it. */
public enum ExpressionKind {
  /** A named table. */
  SimpleTable,
  /** A derived table: a query in place of a table. */
  NestedQuery,
  /** A parenthesized table with its own joins. */
  NestedJoin,
  /** A table-valued function. */
  TVF;

  /** The kind of the table reference. */
  public static ExpressionKind of(ConnectionHandle2 table) {
    if (table.isSubquery()) return NestedQuery;
    if (table.isNested()) return NestedJoin;
    if (table.getFunction() != null || table.getArguments() != null) return TVF;
    return SimpleTable;
  }
}
