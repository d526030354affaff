package ZenteVan;

/** A privilege granted on a table or one of its columns. */
public class PrivilegeInfo {
  public String catalog;
  public String schema;
  public String tableName;
  public String columnName;
  public String grantor;
  public String grantee;
  public String privilege;
  public boolean grantable;
}
