/*
 * Orders MetadataRow objects by four string keys in turn, a(), c(), d() and then f(), comparing
 * each pair with the inherited e and stopping at the first difference; a null row sorts before any
 * non-null row, and two nulls are equal. getKeyPart maps the designations CatalogName, SchemaName,
 * TableName and ColumnName onto those same accessors for the base comparator.
 */
package ZenteVan;

public class MetadataKeyComparator extends RowKeyComparator {
    public MetadataKeyComparator() {
        super(new MetadataRow[0]);
    }

    public MetadataRow[] toArray() throws Exception {
        // Copies the rows held in the inherited collection a into a new MetadataRow array.
        return a.toArray(new MetadataRow[a.size()]);
    }

    public int compareKeys(MetadataRow l, MetadataRow r) {
        if (l != null) {
            if (r == null) {
                return 1;
            }
            int result = e(l.a(), r.a());
            if (result != 0) {
                return result;
            }
            int result2 = e(l.c(), r.c());
            if (result2 != 0) {
                return result2;
            }
            int result3 = e(l.d(), r.d());
            if (result3 != 0) {
                return result3;
            }
            return e(l.f(), r.f());
        } else if (r != null) {
            return -1;
        } else {
            return 0;
        }
    }

    protected String getKeyPart(MetadataRow row, String pkDesignation) {
        if (StringUtil.o("CatalogName", pkDesignation)) {
            return row.a();
        }
        if (StringUtil.o("SchemaName", pkDesignation)) {
            return row.c();
        }
        if (StringUtil.o("TableName", pkDesignation)) {
            return row.d();
        }
        if (StringUtil.o("ColumnName", pkDesignation)) {
            return row.f();
        }
        // Any other designation falls back to the table-name key d().
        return row.d();
    }

    protected String getDefaultKey(MetadataRow row) {
        // No default key is supplied; the base comparator receives null from a(Object).
        return null;
    }

    @Override // ZenteVan.RowKeyComparator
    protected String a(Object row, String pkDesignation) {
        return getKeyPart((MetadataRow) row, pkDesignation);
    }

    @Override // ZenteVan.RowKeyComparator
    protected String a(Object row) {
        return getDefaultKey((MetadataRow) row);
    }

    @Override // ZenteVan.RowKeyComparator, java.util.Comparator
    public int compare(Object o1, Object o2) {
        return compareKeys((MetadataRow) o1, (MetadataRow) o2);
    }
}
