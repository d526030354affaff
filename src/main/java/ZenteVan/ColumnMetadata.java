package ZenteVan;

class ColumnMetadata
{
  public String type;
  public String size = "";
  public String precision = "";
  public String scale = "";

  public void writeTo(InsertedRow config, int index) throws SqlException
  {
    config.setValue("ColumnType", type, index);
    config.setValue("ColumnPrecision", precision, index);
    config.setValue("ColumnScale", scale, index);
    config.setValue("ColumnSize", size, index);
  }

}
