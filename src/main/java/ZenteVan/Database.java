package ZenteVan;

/** A table of a statement seen as a row source: a named table, or a derived one (subquery or VALUES). */
public class Database {
  private final ConnectionHandle2 table;

  public Database(ConnectionHandle2 table) {
    this.table = table;
  }

  public ConnectionHandle2 getTable() {
    return table;
  }

  public String getName() {
    return table.getName();
  }

  public String getAlias() {
    return table.getAlias();
  }

  /** True for a derived table: a subquery or a VALUES list in place of a table. */
  public boolean isDerived() {
    return table.isSubquery() || table.isInlineTable();
  }

  /** catalog.schema.name with each part between the quote character. */
  public String getQuotedName(char quote) {
    return table.quotedName(quote, quote);
  }

  @Override
  public String toString() {
    return table.getFullName();
  }
}
