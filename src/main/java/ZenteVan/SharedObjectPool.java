package ZenteVan;

import java.util.Hashtable;

/**
 * Shares objects across the application (or VM).
 */
class SharedObjectPool 
{
  /**
   * Every access locks this table, so acquire and release are atomic with respect to each other.
   */
  private Hashtable<String, ReferenceCounter> entries = new Hashtable();

  /**
   * Returns the value associated with the specified key, creating it if needed,
   * and adds a reference to it.
   */
  public ReferenceCounter acquire(String key)
  {
    synchronized (entries)
    {
      // The first acquire creates the counter. Each acquire must be balanced by one release.
      if (!entries.containsKey(key))
        entries.put(key, new ReferenceCounterImpl());

      ReferenceCounter value = entries.get(key);
      value.increment();
      return value;
    }
  }

  /**
   * Releases the shared value.
   */
  public void release(String key)
  {
    synchronized (entries)
    {
      ReferenceCounter value = entries.get(key);
      // The entry is removed when its count reaches zero, so a later acquire starts a new counter.
      // Releasing an unknown key does nothing.
      if (value != null && value.decrement() == 0)
        entries.remove(key);
    }
  }
}
