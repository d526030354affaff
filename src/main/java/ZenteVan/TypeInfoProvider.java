package ZenteVan;

/**
 * Supplies the data types a connection reports (getTypeInfo) and the native type names of columns.
 */
public interface TypeInfoProvider {
  ColumnSpec[] getTypeInfos();

  String getSystemTypeName(ColumnMetadata2 column);

  boolean isSupported(ColumnMetadata2 column, int flags);

  Object convertValue(Object value, ColumnMetadata2 column, int flags);
}
