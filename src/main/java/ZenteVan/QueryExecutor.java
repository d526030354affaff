package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;

public class QueryExecutor extends CachedQueryBuilder {

    /** The plan of the statement in the session's pipeline, once made. */
    protected Connection2 resultHandle;

    /** How long (seconds) a cached table answers before it is read again. */
    protected int cacheTolerance;

    /** The statement runs as written, on tables already in the cache: no AutoCache pass. */
    protected void prepareCacheMode() {
        cacheMode = 1;
    }

    protected void prepareCacheLifetime() {
        // 600 seconds is the fallback when CacheTolerance is not set.
        cacheTolerance = connection.getInt("CacheTolerance", 600);
    }

    /** The table the statement reads. */
    protected Database getDatabase() {
        ConnectionHandle2 t = query.getTable();
        return t == null ? null : new Database(t);
    }

    /** The columns of a table the options keep. */
    private ColumnMetadata2[] getColumns(ConnectionHandle2 t, ColumnOptions opts) throws Exception {
        // A null column array yields an empty result. Names containing a dot, such as
        // "Address.City", are dropped unless childColumns is set.
        ColumnMetadata2[] all = getColumnCatalog().getColumns(t.getCatalog(), t.getSchema(), t.getName(), null);
        ArrayList<ColumnMetadata2> kept = new ArrayList<>();
        for (int i = 0; all != null && i < all.length; i++) {
            if (opts.ignoreReadOnly && all[i].isReadOnly())
                continue;
            if (!opts.childColumns && all[i].getColumnName() != null && all[i].getColumnName().indexOf('.') >= 0)
                continue;
            kept.add(all[i]);
        }
        return kept.toArray(new ColumnMetadata2[0]);
    }

    /** A column can be selected unless it is a pseudo column (an input of the table), or hidden ones are asked too. */
    private boolean isSelectable(ColumnMetadata2 column, ColumnOptions opts) {
        if (opts.includeHidden)
            return true;
        // Names match case-insensitively. With no setting, no column counts as pseudo.
        String[] pseudo = connection.getValues(ConnectionSetting.PseudoColumns, (String[]) null);
        for (int i = 0; pseudo != null && i < pseudo.length; i++) {
            if (StringUtil.equalsIgnoreCase(pseudo[i], column.getColumnName()))
                return false;
        }
        return true;
    }
   
    @Override
    public void resolveCacheMode() throws Exception {
        prepareCacheMode();
        prepareCacheLifetime();
    }

    /**
     * Nothing is bound here. Parameters reach execute as they stand.
     */
    @Override
    public void bindParameters(QuerySource q) throws Exception {
    }
    
    @Override
    protected RowCursor buildBaseResult() throws Exception {
        
        ColumnCatalog qry = getColumnCatalog();
        LogSink2 ctx = new LogSink2(query, mode, parameters, null);
        int maxRowCount = getLimit();
        // The plan is kept in resultHandle before running, so it remains available after this call
        // returns.
        resultHandle = createPlan(qry, ctx);
        return qry.execute(resultHandle, parameters, maxRowCount);
    }
        
    @Override
    public RowCursor buildResult() throws Exception {
        RowSet r;
        QuerySource q = query;
        // Schema-only mode is answered here only when the connection cannot run schema-only
        // queries itself.
        if (SqlModeUtil.isSchemaOnly(mode) && !connection.getBoolean(ConnectionSetting.SupportSchemaOnlyQuery, false)) {
            // empty result that only carries the table's column metadata
            Database db = getDatabase();
            Hashtable h = new Hashtable();
            if (db != null && db.getTable() != null) {
                ColumnOptions opts = new ColumnOptions();
                opts.ignoreReadOnly = false;
                opts.includeHidden = false;
                opts.columnNames = false;
                opts.childColumns = false;
                ColumnMetadata2[] cols = getColumns(db.getTable(), opts);
                ExpressionList exprlist = new ExpressionList<>();
                for (int col = 0; col < cols.length; col++) {
                    ColumnMetadata2 cmd = cols[col];
                    if (isSelectable(cmd, opts)) {
                        exprlist.add(new ColumnRef(cols[col].getName()));
                    }
                }
                // The SELECT only names the selectable columns and is never run. With no such
                // column, the original statement is kept and no table metadata is added.
                if (exprlist.size() > 0) {
                    SelectStatement select = new SelectStatement(null);
                    select.setColumns(exprlist);
                    select.setFrom(db.getTable());
                    q = new SqlQuery(select);
                    // The map gets every kept column, pseudo columns included, keyed by the
                    // lower-cased table name.
                    h.put(db.getTable().getName().toLowerCase(), new ColumnList2(cols));
                }
            }
            // The row list is empty; the result carries only the statement and metadata.
            r = new RowSet(connection, q.getStatement(), new ArrayList<>());
            r.setTableColumns(h);
            return r;
        }

        return buildBaseResult();
    }
    
}
