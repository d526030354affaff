/*
 * BaseFormat record with a long in field 0 that defaults to 0, a boolean flag in field 1, and a
 * JobId read from field 2.
 */
package ZenteVan;

class FieldBuffer
  extends BaseFormat
{
  public long getLong()
  {
    return asLong(getField(0), 0L);
  }
  
  public JobId getType()
  {
    return JobId.from(getField(2));
  }
  
  public void setLong(long v)
  {
    setField(encodeLong(v), 0);
  }
  
  public void setFlag(boolean v)
  {
    setField(encodeBoolean(v), 1);
  }
  
  public FieldBuffer()
  {
    setDescriptor(ulongValue(22L));
    setFlags(192);
  }
}
