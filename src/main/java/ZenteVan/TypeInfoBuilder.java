/*
 * Builds an in-memory result set that describes data types. COLUMN_DEFS lists ten columns, each
 * given as a name, 255 and a SQL type code. buildResultSet turns each spec into a column
 * descriptor and each row vector into a result row.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class TypeInfoBuilder {
    public static final TypeInfoColumn[] COLUMN_DEFS = new TypeInfoColumn[]{new TypeInfoColumn("TypeName", 255, 12), new TypeInfoColumn("ProviderDbType", 255, 4), new TypeInfoColumn("ColumnSize", 255, 4), new TypeInfoColumn("CreateFormat", 255, 12), new TypeInfoColumn("CreateParameters", 255, 12), new TypeInfoColumn("DataType", 255, 12), new TypeInfoColumn("IsFixedLength", 255, 16), new TypeInfoColumn("IsFixedPrecisionScale", 255, 16), new TypeInfoColumn("MaximumScale", 255, 4), new TypeInfoColumn("MinimumScale", 255, 4)};

    public static RowCursor buildResultSet(TypeInfoColumn[] specs, Vector rows, TypeHandler typeHandler) {
        int count = specs.length;
        ColumnDescriptor2[] columns = new ColumnDescriptor2[count];

        for(int index = 0; index < count; ++index) {
            // Each column carries the attribute pair "SystemDataType" and the name of its SQL
            // type.
            ArrayList attributes = new ArrayList();
            attributes.add("SystemDataType");
            attributes.add(SqlTypes.getTypeName(specs[index].sqlType));
            // The spec name is used for both name fields, and the remaining descriptor arguments
            // are the same for every column.
            columns[index] = new ColumnDescriptor2(-1, "", "", "", "", specs[index].name, specs[index].name, specs[index].sqlType, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, attributes);
        }

        InMemoryResultSet resultSet = new InMemoryResultSet(columns, typeHandler);
        Enumeration rowEnumeration = rows.elements();

        while(rowEnumeration.hasMoreElements()) {
            // Each row must be a Vector, or the cast throws; its values are added in order, so
            // they must line up with the specs.
            Vector row = (Vector)rowEnumeration.nextElement();
            resultSet.addRow(row.toArray());
        }

        return resultSet;
    }
}
