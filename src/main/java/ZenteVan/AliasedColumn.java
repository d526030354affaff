/*
 * Describes a selected column by table, name, optional alias and metadata, plus a mutable display
 * label; the with-methods return new copies instead of changing this one.
 */
package ZenteVan;

class AliasedColumn {

    public final ConnectionHandle2 table;

    public final String name;

    public final String alias;

    public final ColumnMetadata2 column;

    public String label;

    AliasedColumn(ConnectionHandle2 table, String name, String alias, ColumnMetadata2 column) {
        this.table = table;
        this.name = name;
        this.alias = alias;
        this.column = column;
    }

    public AliasedColumn withAlias(String alias) {
        return new AliasedColumn(this.table, this.name, alias, this.column);
    }

    /**
     * The label is preferred and the alias is the fallback, in the order they are given to
     * StringUtil.coalesce.
     */
    public String getDisplayName() {
        return StringUtil.coalesce(this.label, this.alias);
    }

    public AliasedColumn withTable(ConnectionHandle2 table) {
        // The alias, when present, becomes the copy's name, so a column selected as "x AS y"
        // becomes a plain "y" column under the new table with no alias.
        String newName = StringUtil.coalesce(this.alias, this.name);
        ColumnMetadata2 newColumn = null;

        if (this.column != null) {
            ColumnMetadata2 source = this.column;

            // Metadata is rebuilt with the new table's catalog, schema, name and alias, and the
            // new name in both name slots; the other attributes are copied from the source.
            newColumn = new ColumnMetadata2(source.getDataType(), table.getCatalogName(), table.getSchemaName(),
                    table.getTableName(), table.getTableAlias(), newName, newName, source.getColumnSize(),
                    source.getRadix(), source.getNullable(), source.getCharOctetLength(), source.isAutoIncrement(),
                    source.isReadOnly(), source.isCaseSensitive(), source.isUnsigned(), source.isCurrency(),
                    source.isMultiValued(), source.isGenerated(), source.getComment(), source.getDescription(),
                    null);
        }

        AliasedColumn copy = new AliasedColumn(table, newName, (String) null, newColumn);

        // The label is not a constructor argument, so it is copied across separately.
        copy.label = this.label;
        return copy;
    }
}
