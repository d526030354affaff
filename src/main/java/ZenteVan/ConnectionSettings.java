/*
 * Typed view over a positional field record. Each getter decodes one slot and falls back to a
 * default when the value is absent, and each setter encodes a value into its slot. The is-methods
 * for slots 3, 4, 5, 9 and 10 report only whether the slot is set, not its value.
 */
package ZenteVan;

class ConnectionSettings extends BaseFormat
{
  public String getName()
  {
    return asString(getField(0), null);
  }

  public long getCount()
  {
    return asLong(getField(1), 0L);
  }

  public boolean isEnabled()
  {
    return asBoolean(getField(2), false);
  }

  public int getMode()
  {
    return asInt(getField(3));
  }

  public int getLevel()
  {
    return asInt(getField(4));
  }

  public long getTimeout()
  {
    return asLong(getField(9), 0L);
  }

  public long getLimit()
  {
    return asLong(getField(10), 0L);
  }

  /**
   * Checks presence of slot 3, the same slot setMode writes, so any call to setMode makes this
   * return true.
   */
  public boolean isAutoCommit()
  {
    return hasField(3);
  }

  public boolean isReadOnly()
  {
    return hasField(4);
  }

  public boolean isCaseSensitive()
  {
    return hasField(5);
  }

  public boolean isLargeResults()
  {
    return hasField(9);
  }

  public boolean isCached()
  {
    return hasField(10);
  }

  public void setName(String value)
  {
    setField(stringValue(value), 0);
  }

  public void setCount(long value)
  {
    setField(encodeLong(value), 1);
  }

  public void setEnabled(boolean enabled)
  {
    setField(encodeBoolean(enabled), 2);
  }

  public void setMode(int mode)
  {
    setField(encodeInt(mode), 3);
  }

  public void setLevel(int value)
  {
    setField(encodeInt(value), 4);
  }

  public void setFormat(SessionAttributeFilter value)
  {
    setField(value, 5);
  }

  public void setEncoding(DataEncoding value)
  {
    setField(value, 6);
  }

  public void setTimeout(long value)
  {
    setField(encodeLong(value), 9);
  }

  public void setLimit(long value)
  {
    setField(ulongValue(value), 10);
  }
  
  public ConnectionSettings()
  {
    // Fixes the descriptor and flags that every new record starts with.
    setDescriptor(ulongValue(18l));
    setFlags(192);
  }
}
