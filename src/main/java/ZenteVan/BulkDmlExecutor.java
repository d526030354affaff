package ZenteVan;

import java.util.Vector;

/** Helps the bulk DML statements that read their rows from a query (INSERT ... SELECT). */
class BulkDmlExecutor {

  /**
   * Runs the SELECT of the INSERT statement {@code query} on the statement's session and loads its rows into
   * the in-memory table {@code table} of {@code store}, which is created with the SELECT's columns.
   */
  public static void loadTable(ConnectionSettings2 connection, ConnectionContext session, SqlQuery query,
      QuerySettings parameters, TableStore store, ConnectionHandle2 table) throws Exception {
    QuerySource statement = session.query;
    RowSource rows;
    session.setQuery(new SqlQuery(query.getInsert().getSelect()));
    try {
      rows = session.executeQuery(parameters);
    } finally {
      session.setQuery(statement);
    }
    try {
      store.create(table, rows.getColumnDefinitions());
      while (rows.moveNext()) {
        Vector<Object> row = new Vector<Object>();
        for (int i = 0; i < rows.getColumnCount(); i++) {
          row.add(rows.getObject(i));
        }
        store.insert(table, row);
      }
    } finally {
      rows.close();
    }
  }
}
