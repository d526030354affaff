/*
 * Fills the columns array lazily with one column descriptor per expression in the source schema,
 * and takes the connection parts from the schema's database; the setters only store name, title,
 * logger and description in inherited fields.
 */
package ZenteVan;

/** Builds the columns of a schema view from its expressions */
abstract class ColumnBuilderBase extends ColumnBuilder {

  protected ColumnBuilderBase(EntryRegistry2 swDS, ColumnMetadata2[] shs) {
    super(swDS, shs);
  }

  @Override
  public void ensureColumns() {
    // Builds only when no columns exist and a schema is present, so once columns are built later
    // schema changes are not picked up. A schema with no expressions yields an empty array, so
    // each call builds again.
    if ((columns == null || columns.length == 0) && source.getSchema() != null) {
      columns = buildColumns(source.getSchema().getExpressions(), source.getSchema().getDatabase());
    }
  }

  private ColumnDescriptor2[] buildColumns(
      ExpressionList<BaseExpression> expressions, ConnectionHandle2 connection) {
    // Index i is both the array slot and the descriptor's ordinal, so column order follows
    // expression order.
    ColumnDescriptor2[] columns = new ColumnDescriptor2[expressions.size()];
    for (int i = 0; i < expressions.size(); i++) {
      BaseExpression expression = expressions.get(i);
      // Only the connection parts and the expression's name and description vary; every other
      // argument is the same constant for all columns.
      columns[i] =
          new ColumnDescriptor2(
              i,
              connection.getName(),
              connection.getOwner(),
              connection.getCode(),
              null,
              expression.getName(),
              expression.getDescription(),
              12,
              0,
              2000,
              0,
              0,
              false,
              false,
              false,
              true,
              true,
              false,
              false,
              null,
              null,
              null);
    }
    return columns;
  }

  @Override
  public void setName(String newValue) {
    name = newValue;
  }

  @Override
  public void setTitle(String newValue) {
    title = newValue;
  }

  @Override
  public void setLogger(Logger3 value) {
    logger = value;
  }

  @Override
  public void setDescription(String newValue) {
    description = newValue;
  }
}
