package ZenteVan;

class FieldBuffer
  extends BaseFormat
{
  public long getLong()
  {
    return readLong(getField(0), 0L);
  }
  
  public TypeCode getType()
  {
    return TypeCode.fromField(getField(2));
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
    setTag(encodeTagNumber(22L));
    setTagClass(192);
  }
}
