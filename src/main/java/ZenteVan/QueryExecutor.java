package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;

public class QueryExecutor extends CachedQueryBuilder {
   
    @Override
    public void resolveCacheMode() throws Exception {
        prepareCacheMode();
        prepareCacheLifetime();
    }

    @Override
    public void bindParameters(QuerySource q) throws Exception {
    }
    
    @Override
    protected RowCursor buildBaseResult() throws Exception {
        
        ColumnCatalog qry = getQuery();
        BatchContext ctx = new BatchContext(query, parameters, null, null);
        int maxRowCount = getMaxRows();
        resultHandle = qry.execute(ctx);
        return qry.getResult(resultHandle, resultOptions, maxRowCount);
    }
        
    @Override
    public RowCursor buildResult() throws Exception {
        RowSet r;
        QuerySource q = query;
        if (SqlModeUtil.isSchemaOnly(sqlMode) && !connection.getBooleanSetting(ConnectionSetting.SupportSchemaOnlyQuery, false)) {
            // empty result that only carries the table's column metadata
            Database db = getDatabase();
            Hashtable h = new Hashtable();
            if (db != null && db.getTable() != null) {
                ColumnOptions opts = new ColumnOptions();
                opts.ignoreReadOnly = false;
                opts.includeHidden = false;
                opts.columnNames = false;
                opts.childColumns = false;
                ColumnMetadata2[] cols = connection.getColumns(db.getCatalog(), db.getSchema(), db.getTable(), opts);
                ExpressionList exprlist = new ExpressionList<>();
                for (int col = 0; col < cols.length; col++) {
                    ColumnMetadata2 cmd = cols[col];
                    if (cmd.isSelectable () ) {
                        exprlist.add(new ColumnRef(cols[col].getName()));
                    }
                }
                if (exprlist.size() > 0) {
                    SelectStatement select = new SelectStatement(null);
                    select.setColumns(exprlist);
                    select.setSource(tableSource);
                    q = new SqlQuery(select);
                    h.put(db.getTable().toLowerCase(), new ColumnList2(cols));
                }
            }
            r = new RowSet(connection, q.getStatement(), new ArrayList<>());
            r.setTableColumns(h);
            return r;
        }

        return buildBaseResult();
    }
    
}
