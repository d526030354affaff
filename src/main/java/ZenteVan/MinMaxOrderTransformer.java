/*
 * Rewrites a simple single-table SELECT whose output is only MIN or only MAX calls on one
 * non-nullable column into a plain column read, ordered by that column, with LIMIT 1. accepts
 * gates the rule by kind and session. handle checks the statement's shape, rewrites a clone and
 * hands it to the session's rewriter. Only when that rewrite reports Complete are the new select
 * list, ORDER BY and limit copied onto the original command. Any exception is appended to the
 * shared errors list.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

public final class MinMaxOrderTransformer extends QueryRuleBase {
    private ExpressionRewriter2 executor = null;

    public MinMaxOrderTransformer(RuleType type, TableMetadataSource properties, CatalogProvider catalog,
                                  List<Exception> errors) {
        super(type, catalog, errors);
        // Failures of openSession are swallowed and leave executor null, which makes accepts
        // reject every command.
        try {
            this.executor = properties.openSession();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void handle(Command2 command, CriteriaVisitor events) {
        try {
            if (!(command instanceof SelectStatement)) {
                return;
            }

            SelectStatement selectNode = (SelectStatement) command;
            if (isNotSimple(selectNode)) {
                return;
            }

            // Working on a clone leaves the original command untouched unless the rewrite below
            // completes.
            SelectStatement clonedSelect = (SelectStatement) command.clone();
            List<FunctionCall> minMaxFunctions = collectMinMaxCalls(clonedSelect.getFrom(),
                    clonedSelect.getSelectList());
            // An empty list means the select list held nothing but parameter expressions, so there
            // is nothing to rewrite.
            if (minMaxFunctions == null || (minMaxFunctions.isEmpty())) {
                return;
            }
            rewriteOrdering(clonedSelect, minMaxFunctions);
            SqlQuery query = new SqlQuery(clonedSelect);
            LogSink2 context = new LogSink2(query, 1);
            RewriteResult queryResult = executor.rewriteSelect(context);
            // On any other status the clone is dropped and the command keeps its MIN/MAX form.
            if (queryResult.getStatus() == ExecutionStatus.Complete) {
                ((SelectStatement) command).setSelectItems(clonedSelect.getSelectList());
                ((SelectStatement) command).setOrderBy(clonedSelect.getOrderBy());
                ((SelectStatement) command).setLimit(clonedSelect.getLimit());
                return;
            }
            return;
        } catch (Exception ex) {
            errors.add(ex);
        }
    }

    @Override
    protected boolean accepts(Command2 command) {
        if ((kind == RuleType.TransformMinFunction
                || kind == RuleType.TransformMaxFunction)
                && executor != null) {
            return isSelectableTable(command);
        }

        return false;
    }

    /**
     * Each call becomes an ORDER BY item on its column and is replaced in the select list by the
     * bare column, keeping any alias. For example, MAX(t.a) AS m becomes t.a AS m with an order
     * item on t.a whose flag is true because the kind is MAX, and the limit becomes the number 1.
     */
    private void rewriteOrdering(SelectStatement selectNode, List<FunctionCall> functions) {
        ExpressionList<OrderByItem> orderBy = new ExpressionList<>();
        for (FunctionCall fn : functions) {
            // collectMinMaxCalls only returns calls whose first argument is a ColumnRef, so this
            // cast holds.
            ColumnRef column = (ColumnRef) fn.getArguments().get(0);
            orderBy.add(new OrderByItem(
                    column, kind == RuleType.TransformMaxFunction));
            int outputIndex = selectNode.getSelectList().indexOf(fn);
            if (outputIndex != -1) {
                ColumnRef replacement = column;
                if (fn.hasAlias()) {
                    replacement = new ColumnRef(column.getTable(),
                            column.getColumnName(),
                            fn.getAlias());
                }
                selectNode.getSelectList().set(outputIndex, replacement);
            }
        }
        // This overwrites the ORDER BY, since isNotSimple already rejected statements that had
        // one, or a limit or offset.
        selectNode.setOrderBy(orderBy);
        selectNode.setLimit(new Literal(new LiteralValue(ValueKind.NUMBER, "1")));
    }

    private static boolean isNotSimple(SelectStatement selectNode) {
        final ExpressionList<Expression2> groupBy = selectNode.getGroupBy();
        if (!((groupBy == null) || (groupBy.isEmpty()))
                || !(selectNode.getHaving() == null)) {
            return true;
        }

        // Already ordered, limited or offset
        if (!((selectNode.getOrderBy() == null) || (selectNode.getOrderBy().isEmpty()))
                || !(selectNode.getLimit() == null) || !(selectNode.getOffset() == null)) {
            return true;
        }

        // DISTINCT, a source that is not simple, several FROM items or unions
        if (selectNode.isDistinct() || (!ConditionBuilder.isSimpleSource(selectNode.getFrom()))
                || ((selectNode.getFromItems() != null)
                && !(selectNode.getFromItems().size() <= 1))) {
            return true;
        }

        return false;
    }

    // Collects the MIN/MAX calls of the select list, or null if the list holds anything else
    private List<FunctionCall> collectMinMaxCalls(ConnectionHandle2 fromTable,
                                                ExpressionList<BaseExpression> fields) {
        // Parameter expressions are skipped but stay in the select list. Every other item must be
        // MIN for TransformMinFunction, or MAX otherwise, compared ignoring case. It also needs a
        // ColumnRef first argument, no OVER clause, a non-nullable column, and the same column
        // name as the first call. So MAX(a), MAX(a) yields two calls, while MAX(a), MAX(b) yields
        // null.
        List<FunctionCall> result = new ArrayList<>();
        for (BaseExpression field: fields) {
            if (!(field instanceof FunctionCall)) {
                if (field instanceof ParameterExpression) {
                    continue;
                }
                return null;
            }
            FunctionCall call = (FunctionCall) field;
            ExpressionList<Expression2> arguments = call.getArguments();
            String requiredFunction = kind == RuleType.TransformMaxFunction ? "MAX" : "MIN";
            if (!requiredFunction.equalsIgnoreCase(call.getName())
                    || (arguments.isEmpty())
                    || (!(arguments.get(0) instanceof ColumnRef))
                    || !(call.getOver() == null)) {
                return null;
            }
            ColumnRef column = (ColumnRef) arguments.get(0);
            ConnectionHandle2 targetTable = column.getTable();
            // An unqualified column is looked up in the FROM source.
            if (targetTable == null) {
                targetTable = fromTable;
            }

            if (isNullableColumn(targetTable, column.getColumnName())) {
                return null;
            }

            if (!result.isEmpty()) {
                ColumnRef first = (ColumnRef) result.get(0).getArguments().get(0);
                if (!StringUtil.equalsName(first.getColumnName(), column.getColumnName())) {
                    return null;
                }
            }

            result.add(call);
        }
        return result;
    }

    /**
     * Doubt counts as nullable: missing or empty metadata, a lookup exception, or no matching
     * column name each return true. A match returns that column's isUnsigned result.
     */
    private boolean isNullableColumn(ConnectionHandle2 table, String columnName) {
        try {
            ColumnMetadata2[] columns = this.context.getColumns(table.getCatalog(),
                    table.getSchema(), table.getTable());
            if ((columns == null) || (columns.length <= 0)) {
                return true;
            }

            for (int i = 0; i < columns.length; i++) {
                ColumnMetadata2 column = columns[i];
                if (StringUtil.equalsName(columnName, column.getColumnName())) {
                    return column.isUnsigned();
                }
            }
        } catch (Exception ex) {
            return true;
        }

        return true;
    }
}
