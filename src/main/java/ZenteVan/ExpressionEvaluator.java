/*
 * Abstract hook that resolves an expression over a table to column metadata.
 */
package ZenteVan;

public abstract class ExpressionEvaluator
{
  public abstract ColumnMetadata2 evaluate(ConnectionHandle2 table, BaseExpression expression) throws Exception;
}
