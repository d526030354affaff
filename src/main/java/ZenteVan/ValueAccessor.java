package ZenteVan;

class ValueAccessor extends FixedFieldBase
{
    public ValueAccessor(FlatTableView array)
    {
        super(array);
    }

    @Override
    public Object readValue(int idx) throws Exception
    {
        return super.readValue(idx);
    }
    
    @Override
    public Object getObject(int idx) throws Exception
    {
        // Returns exactly what readValue returns, with no conversion.
        return readValue(idx);
    }    
}
