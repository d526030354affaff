package ZenteVan;

/**
 * Holds a value that is resolved on demand.
 */
class DeferredResult 
{
  private QueryContext2  factory;
  private DeferredValue  value;
  private String         key;
  private String         path;

  /**
   * Constructor. Takes the factory which resolves the value.
   */
  DeferredResult(QueryContext2 factory, String key, String path, DeferredValue value)
  {
    this.factory = factory;
    this.key     = key;
    this.value   = value;
    this.path    = path;
  }

  /*
   * Returns true if the value was resolved previously, false otherwise.
   */
  public boolean isResolved()
  {
    // A PendingValue counts as unresolved, so resolve repeats the lookup until a non-pending value
    // is held.
    return value != null && !(value instanceof PendingValue);
  }

  /**
   * Resolves the value and returns the result.
   */
  public ResolvedValue resolve(RowCursor cursor)
    throws Exception
  {
    if (isResolved())
      return getValue();

    // The lookup result replaces the held value, and later calls reuse it once it is no longer
    // pending.
    value = factory.lookup(key, cursor);
    return getValue();
  }

  /**
   * Returns the resolved value.
   */
  public ResolvedValue getValue()
    throws Exception
  {
    // path selects within the held value. The result is null when nothing is held.
    return value == null ? null : value.get(path);
  }
}
