package ZenteVan;

/**
 * Turns the columns a row source describes into the fields of a remoting data source's cursor:
 * each column as a ColumnDescriptor2 at its position, under its table and name.
 */
final class FieldConverter
{
    private FieldConverter()
    {
    }

    public static ColumnDescriptor2[] toDescriptors(ColumnInfo[] columns)
    {
        if (columns == null)
            return new ColumnDescriptor2[0];
        ColumnDescriptor2[] fields = new ColumnDescriptor2[columns.length];
        for (int i = 0; i < columns.length; i++)
        {
            ColumnInfo c = columns[i];
            if (c instanceof ColumnDescriptor2)
                fields[i] = (ColumnDescriptor2) c;
            else
                fields[i] = ColumnDescriptor2.create(i, c.getTableName(), c.getDefaultValue(), c.getColumnName(), c.getCollation(), c);
        }
        return fields;
    }
}
