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
        return table.getValue(idx);
    }
    
    @Override
    public Object getObject(int idx) throws Exception
    {
        return readValue(idx);
    }    
}
