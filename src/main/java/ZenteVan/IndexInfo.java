package ZenteVan;

/** One column of an index of a table, as the metadata provider keeps it. */
public class IndexInfo {
  public String catalog;
  public String schema;
  public String tableName;
  public String indexName;
  public String columnName;
  public boolean nonUnique;
  public int ordinalPosition;
}
