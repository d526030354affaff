package ZenteVan;

/** One column of a foreign key: the primary key column it references and the column referring to it. */
public class ForeignKeyInfo {
  public String pkCatalog;
  public String pkSchema;
  public String pkTable;
  public String pkColumn;
  public String fkCatalog;
  public String fkSchema;
  public String fkTable;
  public String fkColumn;
  public String fkName;
  public int keySeq;
}
