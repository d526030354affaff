package ZenteVan;

/** Keys of the metadata caches: one key per table, from its catalog, schema and name (null for none). */
final class CacheKeys {
  private CacheKeys() {
  }

  public static String tableKey(String catalog, String schema, String tableName) {
    StringBuilder sb = new StringBuilder();
    sb.append(catalog == null ? "" : catalog).append('\u0001');
    sb.append(schema == null ? "" : schema).append('\u0001');
    sb.append(tableName == null ? "" : tableName);
    return sb.toString();
  }
}
