/*
 * Holds one table's catalog, schema, name, type, remarks and size, plus a type catalog, schema and
 * name, all set by the constructor. The no-argument constructor fills empty strings and size 0
 * instead of nulls. Only the three type fields have getters here, and clone defers to the base
 * class.
 */
package ZenteVan;

public class TableMetadata extends BaseDelimiterSet {
   private String tableName;
   private String tableType;
   private String remarks;
   private String catalog;
   private String schema;
   private long size;
   private String typeCatalog;
   private String typeSchema;
   private String typeName;

   /**
    * Stores the arguments as given, so null values are kept.
    */
   public TableMetadata(String catalog, String schema, String tableName, String tableType, String remarks, long size, String typeCatalog, String typeSchema, String typeName) {
      this.catalog = catalog;
      this.schema = schema;
      this.tableName = tableName;
      this.tableType = tableType;
      this.remarks = remarks;
      this.size = size;
      this.typeCatalog = typeCatalog;
      this.typeSchema = typeSchema;
      this.typeName = typeName;
   }

   public TableMetadata() {
      this.catalog = "";
      this.schema = "";
      this.tableName = "";
      this.tableType = "";
      this.remarks = "";
      this.size = 0L;
      this.typeCatalog = "";
      this.typeSchema = "";
      this.typeName = "";
   }

   public String getTypeCatalog() {
      return this.typeCatalog;
   }

   public String getTypeSchema() {
      return this.typeSchema;
   }

   public String getTypeName() {
      return this.typeName;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
