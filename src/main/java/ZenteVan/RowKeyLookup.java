package ZenteVan;

/// Aggregate that takes its value from `readValue` for each row.
public class RowKeyLookup extends BaseAggregate {
  public RowKeyLookup(ConnectionContext2 owner, ColumnMetadata2 columnInfo, Block defaultLeaf) {
    super(owner, columnInfo, defaultLeaf);
  }

  /**
   * Each row is passed straight to readValue.
   */
  @Override
  protected Object fetchValue(QueryResult from) {
    return readValue(from);
  }
}
