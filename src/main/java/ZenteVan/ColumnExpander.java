/*
 * Rewrites star queries so that * and table.* in the select list become explicit column
 * references. visit goes into both sides of a SchemaRefNode, runs a CriteriaVisitor over the
 * command, then rebuilds the select list symbol by symbol. For each table whose name TableFilter
 * does not match, it calls expandColumn. expandColumn expands a subquery's columns by alias and,
 * only when preserveAmbiguous is set and a catalog is given, a table's catalog columns. In every
 * other case the star is kept, and the rebuilt list replaces the query's columns at the end.
 */
package ZenteVan;

import java.util.HashMap;
import java.util.List;

final class ColumnExpander extends QueryVisitor {
    /**
     * When true, tables are collected before the loop so qualified stars can be resolved against
     * aliased tables, and catalog-based expansion is enabled; when false only subquery stars are
     * expanded.
     */
    private final boolean preserveAmbiguous;
    /**
     * Shared by all instances as the rule passed to ConditionBuilder.collectTables.
     */
    private static final ExpressionRule emptyRewrite = new TableSelectionRule(false);

    public ColumnExpander(QueryVisitor base, List<Exception> exceptions) {
        this(base, exceptions, false);
    }

    public ColumnExpander(QueryVisitor base, List<Exception> exceptions, boolean preserveAmbiguous) {
        super(base, exceptions);
        this.preserveAmbiguous = preserveAmbiguous;
    }

    /**
     * Appends to result the columns that a star symbol stands for; a symbol with no table adds
     * nothing at all.
     */
    private void expandColumn(ConstantExpr propertyColumn, ExpressionList<BaseExpression> result, CatalogProvider catalog, ExpressionList<ConnectionHandle2> tables) throws Exception {
        if (propertyColumn.getTable() == null){
            return;
        }

        // A star over a subquery with a non-empty column list expands to one reference per
        // subquery column, after a check for repeated aliases.
        if (propertyColumn.getTable().isSubquery() && !propertyColumn.getTable().getSubquery().getColumns().isEmpty()){
            // handle properties
            ExpressionList<BaseExpression> properties = propertyColumn.getTable().getSubquery().getColumns();
            ExpressionList<BaseExpression> processedProps = new ExpressionList<BaseExpression>();

            // The Deduplicator measures 0 only for an alias it has already seen, e.g. for aliases
            // a, b, a only the second a measures 0; a non-empty processedProps aborts expansion
            // with an error naming its first alias.
            ConditionBuilder.collectMatches(properties, processedProps, new Deduplicator());

            //if we found any duplicate, throw ambiguous exception
            if (processedProps.size() > 0) {
                throw ExceptionFactory.create(new ErrorInfo2.Builder()
                        .setCode(0)
                        .setCategory(ErrorCategory.SQL)
                        .setFormattedMessage("Column '{0}' is ambiguous.", new Object[]{processedProps.get(0).getAlias()})
                        .putExtra("exception.code", "Column Ambiguous Exception").build());
            }

            for (int i = 0; i < properties.size(); i++){
                BaseExpression prop = properties.get(i);

                // Each reference is built on the star's own table and the subquery column's alias.
                result.add(new ColumnRef(propertyColumn.getTable(), prop.getAlias()));
            }
        }
        else if (propertyColumn.getTable().isExpandable() && catalog != null && this.preserveAmbiguous)
        {
            // Starts from the star's table; a table in tables whose alias matches by
            // StringUtil.namesEqual supplies catalog, schema and name for the lookup instead, and
            // with tables null the star's own table is used.
            ConnectionHandle2 table = propertyColumn.getTable();
            for(int x = 0; tables != null && x < tables.size(); x++) {
                ConnectionHandle2 t = (ConnectionHandle2) tables.get(x);
                if (StringUtil.namesEqual(table.getAlias(), t.getAlias())) {
                    // use aliased ConnectionHandle2 if we have them
                    table = t;
                    break;
                }
            }

            ColumnMetadata2[] propColumns = catalog.getColumns(table.getCatalog(), table.getSchema(), table.getTableName());

            for(int i = 0; i < propColumns.length; i++)
            {
                //ignore pseudo columns
                if (!StringUtil.toBoolean(propColumns[i].getProperty("IsPseudoColumn"), false)){
                    // New references are built on the star's table, not on the matched one.
                    result.add(new ColumnRef(propertyColumn.getTable(), propColumns[i].getColumnName()));
                }
            }
        }
        else {
            // Neither case applies, e.g. preserveAmbiguous is false or no catalog was given, so
            // the star stays in the list unexpanded.
            result.add(propertyColumn);
        }
    }

    /**
     * Only star queries that are not SELECT INTO get their select list rebuilt; all others are
     * just processed by the CriteriaVisitor.
     */
    @Override
    public void visit(Command2 command, CatalogProvider catalog, CriteriaVisitor assistant)
            throws Exception
    {
        // Both operands are visited as separate commands and the node itself is left unchanged.
        if (command instanceof SchemaRefNode) {
            visit(((SchemaRefNode)command).getLeft(), catalog, assistant);
            visit(((SchemaRefNode)command).getRight(), catalog, assistant);
            return;
        }

        // Runs before the cast and the early returns, so each command is processed even when no
        // expansion follows.
        new CriteriaVisitor(this, this.errors, catalog, assistant).process(command);

        // Any command reaching this point must be a SelectStatement, otherwise the cast throws.
        SelectStatement query = (SelectStatement)command;

        if (command.getStatementType() == StatementType.SELECTINTO)
        {
            return;
        }

        if (!query.isSelectStar()) {
            return;
        }

        //cache the tables for all symbols
        ExpressionList<ConnectionHandle2> tables = null;

        // Collected eagerly so qualified stars below can be matched against aliased tables.
        if (this.preserveAmbiguous) {
            tables = ConditionBuilder.collectTables(command, emptyRewrite);
        }

        ExpressionList<BaseExpression> symbols = query.getSelectList();
        int symbolsSize = symbols.size();

        ExpressionList<BaseExpression> result = new ExpressionList<BaseExpression>();

        for (int i = 0; i < symbolsSize; i++) {
            BaseExpression symbol = symbols.get(i);

            // A ConstantExpr is handled as a star: without a table it is the bare *, with one it
            // is a qualified star.
            if (symbol instanceof ConstantExpr) {
                if (symbol.getTable() == null) {
                    //need to expand the star
                    if (null == tables) {
                        // Collected lazily, only when a bare star appears and tables were not
                        // gathered up front.
                        tables = ConditionBuilder.collectTables(command, emptyRewrite);
                    }

                    int tableSize = tables.size();
                    // With no tables the bare star is kept as it is.
                    if (tableSize == 0) {
                        result.add(symbol);
                    } else {
                        //need to expand each table.
                        for (int j = 0; j < tableSize; j++) {
                            ConnectionHandle2 table = tables.get(j);
                            ConstantExpr tableSym = new ConstantExpr(table);

                            // E.g. for tables a and b where only a matches, the list gets a's star
                            // followed by b's expanded columns; if a were the only table, a fresh
                            // bare star is added instead.
                            if (TableFilter.matches(table.getTableName(), assistant)){
                                //matching table, not expanded
                                if (tableSize == 1) {
                                    result.add(new ConstantExpr());
                                }
                                else {
                                    //several tables: keep this table's star
                                    result.add(tableSym);
                                }
                            }
                            else {
                                // Passes null tables, so any catalog lookup uses this table
                                // directly.
                                expandColumn(tableSym, result, catalog, null);
                            }
                        }
                    }

                    // Skips the qualified-star handling below.
                    continue;
                }

                if (TableFilter.matches(symbol.getTableName(), assistant)){
                    //matching table, do not expand.
                    result.add(symbol);
                    continue;
                }

                // Qualified star of a non-matching table; tables is non-null here only when
                // preserveAmbiguous is set or a bare star came earlier.
                expandColumn((ConstantExpr)symbol, result, catalog, tables);
            }
            else{
                result.add(symbol);
            }
        }

        // The rebuilt list replaces the original even when nothing was expanded.
        query.setColumns(result);
    }

    // reports a name as a match once it has been seen before
    class Deduplicator<T extends BaseExpression> implements Measurer<T> {
        /**
         * Aliases seen so far; key and value are the same alias and only the keys are checked.
         */
        private HashMap<String, String> seenProperties;

        public Deduplicator(){
            seenProperties = new HashMap<String, String>();
        }

        /**
         * Returns 0 for a repeated alias and -1 for a first occurrence, a null expression or a
         * null alias; first occurrences are recorded, so one instance keeps state across calls and
         * a fresh one is needed per column list.
         */
        @Override
        public int measure(T expr){
            if (null == expr) {
                return -1;
            }

            if (null == expr.getAlias()) {
                return -1;
            }

            if (seenProperties.containsKey(expr.getAlias()))
            {
                return 0;
            }

            seenProperties.put(expr.getAlias(), expr.getAlias());
            return -1;
        }
    }
}
