/*
 * Builds the column list of one table for a ServerSession. queryColumns turns each ColumnMetadata2
 * from the metadata source into an InsertedRow of named string fields. getColumns then passes
 * those rows through RowSelector and converts each selected row into a ColumnDefinition. The
 * conversion uses the session version and a binary size taken from the session settings.
 */
package ZenteVan;

import java.util.Vector;

final class ColumnMetadataBuilder extends TableMetadataCommand {
   private ServerSession session;

   public CommandResult getColumns() throws Exception {
      Vector columns = queryColumns(this.catalog, this.tableName, this.metadata);
      InsertedRow[] rows = new InsertedRow[columns.size()];

      for(int i = 0; i < columns.size(); ++i) {
         rows[i] = (InsertedRow)columns.get(i);
      }

      int version = this.session.getVersion();
      int binaryTypeVal = this.getFallbackSize();
      Vector selected = new Vector();
      // Calls RowSelector.select with the ColumnName key and a null argument; definitions are
      // built only from the rows it adds to selected.
      RowSelector.select(rows, "ColumnName", null, selected);
      ColumnDefinition[] columnDefs = new ColumnDefinition[selected.size()];

      for(int i = 0; i < selected.size(); ++i) {
         columnDefs[i] = ColumnDefinitionFactory.create((InsertedRow)selected.get(i), version, binaryTypeVal);
      }

      return new ColumnListResult(columnDefs);
   }

   /**
    * Reads every column of tableName, passing null for both catalog and schema. Each row stores a
    * camel-case group of fields and an upper-case group (FIELD, TYPE, NULL, KEY, and so on).
    * Numbers and booleans are stored as their string form, so true becomes "true".
    */
   public static Vector queryColumns(String catalog, String tableName, EntryValue meta) throws Exception {
      ColumnMetadata2[] columns = meta.getColumns(null, null, tableName);
      Vector columns1 = new Vector();

      for (ColumnMetadata2 col : columns) {
         InsertedRow row = new ColumnRow();
         row.set("TableName", col.getTableName());
         row.set("ColumnName", col.getColumnName());
         row.set("IsNullable", col.isUnsigned() + "");
         row.set("DataType", col.getColumnSize() + "");
         row.set("ColumnSize", col.getRadix() + "");
         row.set("IsKey", col.isMultiValued() + "");
         row.set("MySqlDataType", TypeNameMapper.toTypeName(col.getColumnSize(), col.getRadix(), col.getNullable(), col.getCharOctetLength(), true));
         row.set("FIELD", col.getColumnName());
         row.set("TYPE", TypeNameMapper.toTypeName(col.getColumnSize(), col.getRadix(), col.getNullable(), col.getCharOctetLength(), true));
         // NULL is YES or NO and KEY is PRI or NO, both derived from the same accessors used for
         // IsNullable and IsKey.
         row.set("NULL", col.isUnsigned() ? "YES" : "NO");
         row.set("KEY", col.isMultiValued() ? "PRI" : "NO");
         row.set("DEFAULT", "NULL");
         // EXTRA reads auto_increment when the column is generated or auto-increment, and is empty
         // otherwise.
         row.set("EXTRA", !col.isGenerated() && !col.isAutoIncrement() ? "" : "auto_increment");
         row.set("PRIVILEGES", "select,insert,update,references");
         row.set("COMMENT", "");
         row.set("COLUMNSIZE", col.getRadix() + "");
         columns1.add(row);
      }

      return columns1;
   }

   /**
    * Reads BINARY_TYPE from the session properties, falling back to DEFAULT_BINARY_TYPE when the
    * first has no text. Returns the size of the parsed type, or 8 when parsing yields null.
    */
   private int getFallbackSize() {
      String value = this.session.getSettings().properties.get(PropertyKeys.BINARY_TYPE);
      if (!StringUtil.hasText(value)) {
         value = this.session.getSettings().properties.get(PropertyKeys.DEFAULT_BINARY_TYPE);
      }

      DataTypeSpec binaryType = DataTypeSpec.parse(value);
      return binaryType != null ? binaryType.getSize() : 8;
   }

   public ColumnMetadataBuilder(ServerSession ds) {
      this.session = ds;
   }
}
