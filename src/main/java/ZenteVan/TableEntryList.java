/*
 * Named list of table entries with lookup by index, by name or by catalog, schema and table name.
 * Entries are ordered by comparing catalog, then schema, then table name, and that same comparison
 * decides equality in indexOf. The generic object hooks of the base list cast to a table entry and
 * delegate to the typed methods, so filtering, part extraction and sorting all run through one set
 * of rules. A table name filter also tries the internal table name when that property is set.
 */
package ZenteVan;

public class TableEntryList extends AbstractNamedList
{
    public TableEntryList(final TableEntry[] entries) {
        super(entries);
    }

    /**
     * Starts with an empty entry array.
     */
    public TableEntryList() {
        super(new TableEntry[0]);
    }

    public TableEntry getByIndex(final int index) throws SqlException {
        return (TableEntry)this.getItem(index);
    }

    public TableEntry getByName(final String name) throws SqlException {
        return (TableEntry)super.getItemByName(name);
    }

    public TableEntry[] toArray() {
        // Returns a new array sized to the current item count.
        return super.items.toArray(new TableEntry[super.items.size()]);
    }

    /**
     * Builds a probe entry holding only the three name parts and returns the position of the first
     * entry comparing equal, or -1 when none does.
     */
    public int indexOf(final String catalogName, final String schemaName, final String tableName) {
        final int count = this.getCount();
        final TableEntry probe = new TableEntry(catalogName, schemaName, tableName, null, null, null, false, null);
        for (int i = 0; i < count; ++i) {
            // An entry whose lookup or comparison throws is treated as a non-match and the search
            // carries on.
            try {
                if (this.compareEntries(probe, this.getByIndex(i)) != 0) {
                    continue;
                }
                return i;
            }
            catch (Exception ex) {}
        }
        return -1;
    }

    @Override
    public String getString(final int index, final String property) throws SqlException {
        return ((TableEntry)this.getItem(index)).getProperty(property);
    }

    @Override
    public String getStringByName(final String name, final String property) throws SqlException {
        return ((TableEntry)this.getItemByName(name)).getProperty(property);
    }

    /**
     * Orders nulls first: null against an entry gives -1, two nulls give 0; otherwise the first
     * non-zero result among catalog, schema and table name decides, so equal catalogs and schemas
     * fall through to the table name.
     */
    public int compareEntries(final TableEntry first, final TableEntry second) {
        if (first != null) {
            if (second != null) {
                int e;
                if ((e = this.compareNames(first.getCatalogName(), second.getCatalogName())) == 0 && (e = this.compareNames(first.getSchemaName(), second.getSchemaName())) == 0) {
                    e = this.compareNames(first.getTableName(), second.getTableName());
                }
                return e;
            }
            return 1;
        }
        if (second != null) {
            return -1;
        }
        return 0;
    }

    protected String getTableName(final TableEntry entry) {
        return entry.getTableName();
    }

    /**
     * Part names are matched through StringUtil.sameName; an unrecognised part returns the table
     * name.
     */
    protected String getPart(final TableEntry entry, final String part) {
        if (StringUtil.sameName("CatalogName", part)) {
            return entry.getCatalogName();
        }
        if (StringUtil.sameName("SchemaName", part)) {
            return entry.getSchemaName();
        }
        if (StringUtil.sameName("TableName", part)) {
            return entry.getTableName();
        }
        if (StringUtil.sameName("InternalTableName", part)) {
            return entry.getProperty("InternalTableName");
        }
        if (StringUtil.sameName("TableType", part)) {
            return entry.getTableType();
        }
        return entry.getTableName();
    }

    protected boolean matchesFilter(final TableEntry entry, final int filterType, final String value, final String column) {
        // Filter type 1001 is answered by the entry's flag alone, matching only unflagged entries
        // and ignoring value and column.
        if (filterType == 1001) {
            return !entry.isFlagged();
        }
        // A table name filter also matches against the internal table name when one is set
        if (column != null && column.equals("TableName")) {
            final String internalName = entry.getProperty("InternalTableName");
            // An empty or missing internal name is skipped so the filter falls back to the plain
            // table name check below.
            if (internalName != null && internalName.length() > 0 && super.matchesObjectFilter(entry, filterType, value, "InternalTableName")) {
                return true;
            }
        }
        return super.matchesObjectFilter(entry, filterType, value, column);
    }

    /**
     * Always throws the invalid-index error with the index in its message.
     */
    @Override
    protected void checkIndex(final int index) throws SqlException {
        throw ErrorBuilder.create(ErrorCategory.CORE, "Invalid table index [{0}].", index);
    }

    /**
     * Always throws the invalid-name error with the name in its message.
     */
    @Override
    protected void checkName(final String name) throws SqlException {
        throw ErrorBuilder.create(ErrorCategory.CORE, "Invalid table name '{0}'", new Object[] { name });
    }

    @Override
    protected boolean matchesObjectFilter(final Object o, final int filterType, final String value, final String column) {
        return this.matchesFilter((TableEntry)o, filterType, value, column);
    }

    @Override
    protected String getObjectPart(final Object o, final String part) {
        return this.getPart((TableEntry)o, part);
    }

    @Override
    protected String getObjectTableName(final Object o) {
        return this.getTableName((TableEntry)o);
    }

    @Override
    public int compare(final Object o, final Object o2) {
        return this.compareEntries((TableEntry)o, (TableEntry)o2);
    }
}
