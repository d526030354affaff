/*
 * Reads five fixed positions as numbers: 0 is the type code, then 1 to 4 are size, flags, offset
 * and limit. Missing items default to 0, and the limit defaults to -1. The First through Fourth
 * setters write positions 1 to 4.
 */
package ZenteVan;

class ValueBlock extends BaseFormat 
{
  public int getTypeCode()
  {
    return asInt(getItem(0), 0);
  }

  public long getSize()
  {
    return asLong(getItem(1), 0L);
  }

  public long getFlags()
  {
    return asLong(getItem(2), 0L);
  }

  public long getOffset()
  {
    return asLong(getItem(3), 0L);
  }

  public long getLimit()
  {
    return asLong(getItem(4), -1L);
  }
  
  public void setFirstValue(long val)
  {
    setItem(createLong(val), 1);
  }

  public void setSecondValue(long val)
  {
    setItem(createLong(val), 2);
  }

  public void setThirdValue(long val)
  {
    setItem(createLong(val), 3);
  }

  public void setFourthValue(long val)
  {
    setItem(createLong(val), 4);
  }

  public ValueBlock()
  {
    setDescriptor(ulongValue(0x11L));
    setFlags(0xc0);
  }
}
