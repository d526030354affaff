/*
 * Row value whose equality and hashing follow its comparison context. Two rows are equal when
 * compareRows against that context returns zero. When the context is case-insensitive, the hash
 * lowercases string elements so that rows equal under that comparison also hash alike.
 */
package ZenteVan;

/**
 * An array representation of a ROWVALUE.
 */
class RowValue extends BaseStatement {

  public static String rowValueName = "ROWVALUE";

  private Block context;

  public RowValue(String array, ColumnSource2 element, Block context) {

    super(array, element);
    this.context = context;
  }

  public RowValue(Block context) {

    this("", null, context);
  }

  @Override
  public void setColumnCount(int columnCount) {
    // When an owner is present, it receives the count instead of this statement.
    if (getOwner() != null) {
      getOwner().setColumnCount(columnCount);
    } else {
      super.setColumnCount(columnCount);
    }
  }


  @Override
  public boolean equals(Object o) {

    return (compareRows((QueryResult)o, context) == 0);
  }

  @Override
  public int hashCode() {

    if (!context.isCaseInsensitive()) {
      return super.hashCode();
    }

    int h = 1;
    for (QueryResult obj : this) {
      if (obj == null) {
        continue;
      }
      Object element = obj.getValue();
      // string values hash case-insensitively
      if (element instanceof String) {
        element = ((String)element).toLowerCase();
      }
      h = 31 * h + (element == null ? 0 : element.hashCode());
    }
    return h;
  }
}
