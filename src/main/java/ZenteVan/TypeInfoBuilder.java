package ZenteVan;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class TypeInfoBuilder {
    public static final ColumnSpec[] COLUMN_DEFS = new ColumnSpec[]{new ColumnSpec("TypeName", 255, 12), new ColumnSpec("ProviderDbType", 255, 4), new ColumnSpec("ColumnSize", 255, 4), new ColumnSpec("CreateFormat", 255, 12), new ColumnSpec("CreateParameters", 255, 12), new ColumnSpec("DataType", 255, 12), new ColumnSpec("IsFixedLength", 255, 16), new ColumnSpec("IsFixedPrecisionScale", 255, 16), new ColumnSpec("MaximumScale", 255, 4), new ColumnSpec("MinimumScale", 255, 4)};

    public static RowCursor buildResultSet(ColumnSpec[] specs, Vector rows, TypeHandler typeHandler) {
        int count = specs.length;
        ColumnDescriptor2[] columns = new ColumnDescriptor2[count];

        for(int index = 0; index < count; ++index) {
            ArrayList attributes = new ArrayList();
            attributes.add("SystemDataType");
            attributes.add(SqlTypes.getTypeName(specs[index].sqlType));
            columns[index] = new ColumnDescriptor2(-1, "", "", "", "", specs[index].name, specs[index].name, specs[index].sqlType, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, attributes);
        }

        InMemoryResultSet resultSet = new InMemoryResultSet(columns, typeHandler);
        Enumeration rowEnumeration = rows.elements();

        while(rowEnumeration.hasMoreElements()) {
            Vector row = (Vector)rowEnumeration.nextElement();
            resultSet.addRow(row.toArray());
        }

        return resultSet;
    }
}
