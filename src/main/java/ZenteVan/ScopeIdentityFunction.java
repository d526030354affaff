/*
 * Implements SCOPE_IDENTITY: it returns the auto-increment value from the first row of the
 * connection's last insert. It returns null when the connection type, the last insert, the index
 * metadata or the rows give no value.
 */
package ZenteVan;

import java.util.List;

class ScopeIdentityFunction extends AbstractFunction {
    public ScopeIdentityFunction() {
        super("SCOPE_IDENTITY", 12, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        TableMetadataSource connection = context.getConnection();
        if (!(connection instanceof ConnectionSettings2)) {
            return null;
        }
        MetadataProvider tableMetadata = ((ConnectionSettings2) connection).getLastInsert();
        if (tableMetadata == null || StringUtil.isEmpty(tableMetadata.getTable())) {
            return null;
        }
        try {
            // Scans the last inserted table's indexes for an auto-increment column with a name and
            // inserted rows, then looks up its lowercased name in the first inserted row.
            ColumnMetadata2[] tableIndices = connection.getIndexes(tableMetadata.getCatalog(), tableMetadata.getSchema(), tableMetadata.getTable());
            if (tableIndices != null) {
                for (int i = 0; i < tableIndices.length; ++i) {
                    if (tableIndices[i].isAutoIncrement()) {
                        String columnField = tableIndices[i].getColumnName();
                        List<InsertedRow> idPropertiesList = tableMetadata.getRows();
                        if (idPropertiesList != null && idPropertiesList.size() > 0 && columnField != null) {
                            return idPropertiesList.get(0).get(columnField.toLowerCase());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // a failed metadata lookup yields no identity value
        }
        return null;
    }
}
