package ZenteVan;

public interface ResultListener4 {
  void onResult(QueryContext context, ConnectionHandle2 connection, BaseExpression expression, ColumnMetadata2 metadata);

  void onResultWithErrors(QueryContext context, ConnectionHandle2 connection, BaseExpression expression, SqlException error, boolean[] handled);
}
