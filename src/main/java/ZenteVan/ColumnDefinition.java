package ZenteVan;

/** A column as CREATE TABLE or ALTER TABLE ADD COLUMN defines it. */
public class ColumnDefinition {
  public String name;
  public String typeName;
  public String precision;
  public String scale;
  public boolean primaryKey;
  public boolean nullable = true;
  public String defaultValue;

  public ColumnDefinition() {
  }

  public ColumnDefinition(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getTypeName() {
    return typeName;
  }

  /** The type as DDL writes it, e.g. NUMERIC(10,2). */
  public String getTypeText() {
    if (typeName == null) return null;
    if (precision == null) return typeName;
    return typeName + "(" + precision + (scale == null ? "" : "," + scale) + ")";
  }

  public String toSql() {
    StringBuilder sb = new StringBuilder(Serializer.quoteName(name));
    if (typeName != null) sb.append(' ').append(getTypeText());
    if (!nullable) sb.append(" NOT NULL");
    if (primaryKey) sb.append(" PRIMARY KEY");
    if (defaultValue != null) sb.append(" DEFAULT ").append(defaultValue);
    return sb.toString();
  }

  @Override
  public String toString() {
    return toSql();
  }
}
