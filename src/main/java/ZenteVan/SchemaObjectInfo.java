package ZenteVan;

import java.util.ArrayList;

/**
 * An object of a schema that a remoting data source lists (EntryValue.getSchemaObjects): a table,
 * a view or a stored procedure, with its catalog, schema, name and kind.
 */
class SchemaObjectInfo
{
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;

    SchemaObjectInfo(String catalog, String schema, String name, String type)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    /// TABLE, VIEW (a BigQuery table type) or PROCEDURE.
    public String getType()
    {
        return type;
    }

    /// The objects ConnectionSettings2.findSchemaObjects finds.
    static final class Listing extends ArrayList<SchemaObjectInfo>
    {
        @Override
        public SchemaObjectInfo[] toArray()
        {
            return toArray(new SchemaObjectInfo[size()]);
        }
    }
}
