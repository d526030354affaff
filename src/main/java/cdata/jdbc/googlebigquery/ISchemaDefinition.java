package cdata.jdbc.googlebigquery;

import java.util.Map;

/**
 * Table definitions an application gives a connection (GoogleBigQueryConnection.setSchemaDefinition)
 * in place of the ones read from Google BigQuery.
 */
public interface ISchemaDefinition {
   /** The names of the tables defined. */
   String[] getTables();

   /** The columns of the table, in order: each column's name and its java.sql.Types code. */
   Map<String, Integer> getColumns(String table);
}
