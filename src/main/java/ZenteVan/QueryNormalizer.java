/*
 * Flattens a SELECT whose FROM, or a table joined to it, is a subquery, merging the inner query's
 * clauses into the outer one. normalize first runs a NormalizationVisitor over the whole query,
 * then copies the outer clauses into a NormalizationState. For each subquery,
 * validateNormalization checks it first, and rebaseOnTable then rewrites the state's expressions
 * against it and merges in the subquery's WHERE, HAVING, ORDER BY, GROUP BY, LIMIT and OFFSET. The
 * rewritten FROM and the state's clauses are written back to the query at the end.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class normalizes a query tree.
 */
final class QueryNormalizer extends QueryVisitor {
    /**
     * The errors list also collects validation failures from joined subqueries; those failures are
     * recorded and skipped, not thrown.
     */
    public QueryNormalizer(QueryVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void normalize(Command2 command, CatalogProvider context, CriteriaVisitor visitor) throws Exception {
        // Commands that are not RootNodes are left untouched.
        if (!(command instanceof RootNode)) {
            return;
        } else if (command instanceof SchemaRefNode) {
            this.normalize(((SchemaRefNode)command).getLeft(), context, visitor);
            this.normalize(((SchemaRefNode)command).getRight(), context, visitor);
        } else {
            RootNode query = (RootNode)command;
            // The visitor pass runs before the FROM is examined and shares this normalizer's error
            // list.
            NormalizationVisitor normalizationVisitor = new NormalizationVisitor(this, this.errors, context, visitor);
            normalizationVisitor.visit(query);
            ConnectionHandle2 from = query.getFrom();
            // With no FROM, or a FROM that is a table function, only the visitor pass above
            // applies and the clauses are left as they are.
            if (null == from) {
                return;
            } else if (from.getFunction() != null) {
                return;
            } else {
                NormalizationState state = NormalizationState.fromQuery((SelectFilter)query);
                ConnectionHandle2 newFrom;
                if (from.isSubquery()) {
                    // A FROM subquery that fails validation throws out of normalize, unlike joined
                    // subqueries below, whose failures are only recorded.
                    validateNormalization(query, from.getJoin(), from.getSubquery(), from.getScope());
                    // This runs after validation, so validation sees the subquery's real, possibly
                    // null, FROM; the placeholder name is the one validateNormalization treats as
                    // having no real table.
                    if (from.getSubquery().getFrom() == null) {
                        from.getSubquery().setFrom(ConnectionHandle2.named("NO_TABLE_QUERY_TABLE").build());
                    }

                    newFrom = this.rebaseOnTable(state, from.getSubquery(), from.getAlias());
                    if (from.hasJoin()) {
                        // Join conditions still name the subquery's alias, so they are rewritten
                        // against the subquery under that alias.
                        ColumnRebaseContext rebaseContext = new ColumnRebaseContext(ConnectionHandle2.builder(from.getSubquery()).alias(from.getAlias()).build());
                        // The original join chain is re-attached to the rebased table before each
                        // condition in it is rewritten.
                        newFrom = ExpressionRewriter.join(newFrom, from.getJoin().getTable(), from.getJoin().getType(), from.getJoin().getHint(), from.getJoin().getUsing(), from.getJoin().getCondition());

                        TableRef join;
                        for(ConnectionHandle2 table = newFrom; table.hasJoin(); table = join.getTable()) {
                            join = table.getJoin();
                            Expression condition = (Expression)ExpressionRewriter.rewrite(join.getCondition(), null, rebaseContext);
                            newFrom = ExpressionRewriter.replaceJoin(newFrom, join, new TableRef(join.getType(), join.getTable(), condition, join.getUsing(), join.getHint()));
                        }
                    }
                } else {
                    newFrom = from;
                }

                ConnectionHandle2 current = newFrom;

                // Walks the join chain; each joined subquery with no DISTINCT and no WHERE is a
                // candidate for flattening, and anything else is passed over unchanged.
                while(current.hasJoin()) {
                    TableRef currentJoin = current.getJoin();
                    current = currentJoin.getTable();
                    if (!current.isSubquery() || currentJoin.getTable().getSubquery().isDistinct() || currentJoin.getTable().getSubquery().getWhere() != null) {
                        continue;
                    }

                    try {
                        validateNormalization(query, currentJoin, currentJoin.getTable().getSubquery(), null);
                    } catch (Exception e) {
                        this.errors.add(e);
                        continue;
                    }

                    ConnectionHandle2 rebased = this.rebaseOnTable(state, current.getSubquery(), currentJoin.getTable().getAlias());
                    if (current.hasJoin()) {
                        rebased = ExpressionRewriter.join(rebased, current.getJoin().getTable(), current.getJoin().getType(), current.getJoin().getHint(), current.getJoin().getUsing(), current.getJoin().getCondition());
                    }

                    // The ON condition is rewritten against the subquery under its join alias,
                    // then the old join is swapped for one pointing at the rebased table.
                    Expression condition = (Expression)ExpressionRewriter.rewrite(currentJoin.getCondition(), null, new ColumnRebaseContext(ConnectionHandle2.builder(current.getSubquery()).alias(current.getAlias()).build()));
                    newFrom = ExpressionRewriter.replaceJoin(newFrom, currentJoin, new TableRef(currentJoin.getType(), rebased, condition, currentJoin.getUsing(), currentJoin.getHint()));
                    // Continuing from the rebased table makes the next iteration follow the
                    // re-attached join.
                    current = rebased;
                }

                // The merged state replaces every clause of the outer query, including LIMIT and
                // OFFSET.
                query.setFrom(newFrom);
                query.setSelectItems(state.selectItems);
                ((SelectFilter)query).setHaving(state.havingClause);
                query.setWhere(state.whereClause);
                query.setOrderBy(state.orderings);
                ((SelectFilter)query).setGroupBy(state.extraProjections, query.getGroupingMode());
                query.setLimit(state.limit);
                query.setOffset(state.offset);
            }
        }
    }

    /**
     * Rewrites the state's expressions so column references to the subquery alias point at the
     * subquery's own expressions, merges the subquery's clauses in, and returns the table handle
     * that replaces the subquery.
     */
    private ConnectionHandle2 rebaseOnTable(NormalizationState state, RootNode subquery, String alias) throws Exception {
        // If the subquery aggregates, an outer WHERE filters aggregated rows, so it moves into
        // HAVING; e.g. outer WHERE cnt > 1 over SELECT COUNT(*) AS cnt becomes a HAVING condition.
        if (QueryChecks.hasAggregates(subquery.getSelectItems())) {
            state.havingClause = (Expression)ExpressionRewriter.combine(state.havingClause, state.whereClause);
            state.whereClause = null;
        }

        int count = state.selectItems.size();
        ColumnRebaseContext columnContext = new ColumnRebaseContext(ConnectionHandle2.builder(subquery).alias(alias).build());

        for(int i = 0; i < count; ++i) {
            BaseExpression item = state.selectItems.get(i);
            // Constants are skipped, and only unqualified items or items qualified with this alias
            // (case-insensitive) are rewritten; with alias t, t.a is rewritten but u.b is not.
            if (!(item instanceof ConstantExpr) && (item.getTable() == null || StringUtil.equalsIgnoreCase(item.getTable().getAlias(), alias))) {
                BaseExpression rebasedItem = (BaseExpression)ExpressionRewriter.rewrite(item, null, columnContext);
                state.selectItems.set(i, rebasedItem);
            }
        }

        SubqueryRebaseContext subqueryContext = new SubqueryRebaseContext(ConnectionHandle2.builder(subquery).alias(alias).build());
        // Outer conditions are rewritten with the column context, while the subquery's own WHERE
        // and HAVING use the subquery context before being combined in.
        state.whereClause = (Expression)ExpressionRewriter.rewrite(state.whereClause, null, columnContext);
        state.whereClause = (Expression)ExpressionRewriter.combine(state.whereClause, ExpressionRewriter.rewrite(subquery.getWhere(), null, subqueryContext));
        state.havingClause = (Expression)ExpressionRewriter.rewrite(state.havingClause, null, columnContext);
        state.havingClause = (Expression)ExpressionRewriter.combine(state.havingClause, ExpressionRewriter.rewrite(((SelectFilter)subquery).getHaving(), null, subqueryContext));

        int i;
        for(i = 0; i < state.orderings.size(); ++i) {
            OrderByItem ordering = state.orderings.get(i);
            Expression2 expression = ordering.getExpression();
            BaseExpression rebasedExpression = (BaseExpression)ExpressionRewriter.rewrite(expression, null, columnContext);
            // A changed reference means the ordering was rewritten; an alias on the new expression
            // is kept by rebuilding it through ExpressionBuilder.
            if (rebasedExpression != expression) {
                if (rebasedExpression.hasAlias()) {
                    rebasedExpression = new ExpressionBuilder().from(rebasedExpression).alias(rebasedExpression.getAlias(), false).build();
                }

                OrderByItem rebasedOrdering = new OrderByItem(rebasedExpression, ordering.getDirection(), ordering.getNullOrdering(), ordering.getCollation());
                state.orderings.set(i, rebasedOrdering);
            }
        }

        // Subquery orderings are appended after the outer ones; validation only lets one of the
        // two queries have orderings.
        for(i = 0; i < subquery.getOrderBy().size(); ++i) {
            OrderByItem ordering = (OrderByItem)subquery.getOrderBy().get(i);
            Expression2 rebasedExpression = ExpressionRewriter.rewrite(ordering.getExpression(), null, subqueryContext);
            if (rebasedExpression != ordering.getExpression()) {
                ordering = new OrderByItem(rebasedExpression, ordering.getDirection(), ordering.getNullOrdering(), ordering.getCollation());
            }

            state.orderings.add(ordering);
        }

        for(i = 0; i < state.extraProjections.size(); ++i) {
            Expression2 projection = state.extraProjections.get(i);
            Expression2 rebasedProjection = ExpressionRewriter.rewrite(projection, null, columnContext);
            if (rebasedProjection != projection) {
                if (rebasedProjection instanceof BaseExpression && ((BaseExpression)rebasedProjection).hasAlias()) {
                    state.extraProjections.set(i, new ExpressionBuilder().from((BaseExpression)rebasedProjection).alias(((BaseExpression)rebasedProjection).getAlias(), false).build());
                } else {
                    state.extraProjections.set(i, rebasedProjection);
                }
            }
        }

        // The subquery's GROUP BY items join the extra projections, which normalize writes back as
        // the outer GROUP BY.
        Iterator groupByIterator = subquery.getGroupBy().iterator();

        while(groupByIterator.hasNext()) {
            Expression2 groupItem = (Expression2)groupByIterator.next();
            state.extraProjections.add(ExpressionRewriter.rewrite(groupItem, null, subqueryContext));
        }

        // The subquery's LIMIT or OFFSET replaces the outer value only when set; validation
        // rejects cases where both queries are limited.
        if (subquery.getLimit() != null) {
            state.limit = subquery.getLimit();
        }

        if (subquery.getOffset() != null) {
            state.offset = subquery.getOffset();
        }

        // Without joins or correlation, a new handle copies the subquery's FROM table under the
        // outer alias with no join; otherwise the subquery's FROM handle is returned as is.
        return subquery.getJoins().size() <= 0 && !subquery.isCorrelated() ? ConnectionHandle2.builder(subquery.getFrom().getCatalog(), subquery.getFrom().getSchema(), subquery.getFrom().getName()).alias(alias).join((TableRef)null).properties(subquery.getFrom().getProperties()).subquery(subquery.getFrom().getSubquery()).version(subquery.getFrom().getVersion()).scope(subquery.getFrom().getScope()).function(subquery.getFrom().getFunction()).build():subquery.getFrom();
    }

    /**
     * Returns true only if the outer query has no joins or the inner has neither WHERE nor HAVING,
     * and the inner has no array select item, no limit conflict and no correlated GROUP BY.
     */
    private static boolean isNormalizable(RootNode outer, RootNode inner, boolean outerIsPlain) {
        boolean hasArray = false;
        SelectFilter innerSelect = (SelectFilter)inner;
        Iterator itemIterator = innerSelect.getSelectItems().iterator();

        while(itemIterator.hasNext()) {
            BaseExpression item = (BaseExpression)itemIterator.next();
            if (item instanceof ArrayExpression) {
                hasArray = true;
                break;
            }
        }

        // Applies only when the outer query groups; see hasCorrelatedReference for what counts.
        boolean correlatedGroupBy = hasCorrelatedReference(innerSelect.getSelectItems()) && outer.getGroupBy().size() > 0;
        boolean hasLimit = innerSelect.getLimit() != null || innerSelect.getOffset() != null;
        // Example: an inner LIMIT 5 under an outer DISTINCT, or under an outer query that
        // aggregates or groups, is a conflict.
        boolean limitConflict = hasLimit && (outer.isDistinct() || !outerIsPlain);
        return (0 == outer.getJoins().size() || innerSelect.getWhere() == null && innerSelect.getHaving() == null) && !limitConflict && !hasArray && !correlatedGroupBy;
    }

    /**
     * Returns true as soon as any select item is a FunctionCall with an OVER clause; an empty list
     * gives false.
     */
    private static boolean hasWindowFunction(ExpressionList<BaseExpression> items) {
        Iterator itemIterator = items.iterator();

        BaseExpression item;
        do {
            if (!itemIterator.hasNext()) {
                return false;
            }

            item = (BaseExpression)itemIterator.next();
        } while(!(item instanceof FunctionCall) || ((FunctionCall)item).getOver() == null);

        return true;
    }

    /**
     * Throws an SQL-category exception naming the outer statement unless every condition below
     * holds; returns normally otherwise.
     */
    private static void validateNormalization(RootNode outer, TableRef join, RootNode inner, QueryScope scope) throws Exception {
        boolean isSelect = inner instanceof SelectFilter;
        // A WHERE that is itself a SubqueryExpression counts as simple, the same as having no
        // WHERE.
        boolean simpleWhere = outer.getWhere() == null || outer.getWhere() instanceof SubqueryExpression;
        boolean noJoins = 0 == inner.getJoins().size();
        boolean fromHasNoJoin = !outer.getFrom().hasJoin();
        boolean joinsAllowed = noJoins || fromHasNoJoin;
        // A LEFT, RIGHT or FULL join is allowed only when the inner select items are not
        // null-sensitive; a null join or any other join type always passes.
        boolean outerJoinAllowed = join == null || join.getType() != JoinType.LEFT && join.getType() != JoinType.RIGHT && join.getType() != JoinType.FULL || !QueryChecks.hasNullSensitiveItems(inner.getSelectItems());
        boolean outerIsPlain = !QueryChecks.hasAggregates(outer.getSelectItems()) && 0 == outer.getGroupBy().size();
        boolean innerIsPlain = !QueryChecks.hasAggregates(inner.getSelectItems()) && 0 == inner.getGroupBy().size();
        boolean noWindowFunctions = !hasWindowFunction(inner.getSelectItems());
        boolean hasWindows = inner.getWindows() != null && inner.getWindows().size() > 0;
        boolean noScope = scope == null;
        // Works out to: the inner query is not SELECT *, or it is a non-DISTINCT SELECT * with
        // exactly one select item.
        boolean selectStarAllowed = !(inner.isSelectStar() && (!inner.isSelectStar() || inner.isDistinct() || inner.getSelectItems().size() != 1));
        boolean aggregationAllowed = false;
        boolean singleFromItem = true;
        // Both queries must carry a LIMIT or OFFSET to be rejected; outer LIMIT 10 over inner
        // LIMIT 5 fails, while outer LIMIT 10 over an unlimited inner passes.
        boolean bothLimited = outer.getOffset() != null || outer.getLimit() != null;
        bothLimited = bothLimited && (inner.getOffset() != null || inner.getLimit() != null);
        boolean recursive = inner.isRecursive();
        // An inner query with no real table passes only when the outer FROM has no join, the outer
        // query is plain and its WHERE is simple.
        boolean hasRealTable = inner.getFrom() != null && !StringUtil.equalsIgnoreCase("NO_TABLE_QUERY_TABLE", inner.getTableName()) || fromHasNoJoin && outerIsPlain && simpleWhere;
        if (inner instanceof SelectFilter) {
            singleFromItem = ((SelectFilter)inner).getFromItems().size() <= 1;
        }

        // Aggregation is rejected when both queries aggregate; when only the inner one does, the
        // outer FROM must have no join and a simple WHERE.
        if (outerIsPlain && innerIsPlain) {
            aggregationAllowed = true;
        } else if (outerIsPlain) {
            if (fromHasNoJoin && simpleWhere) {
                aggregationAllowed = true;
            }
        } else if (innerIsPlain) {
            aggregationAllowed = true;
        }

        boolean orderByAllowed = outer.getOrderBy() == null || outer.getOrderBy().size() == 0 || inner.getOrderBy() == null || inner.getOrderBy().size() == 0;
        boolean supported = !(inner instanceof SchemaRefNode) && isNormalizable(outer, inner, outerIsPlain) && isSelect && joinsAllowed && outerJoinAllowed && aggregationAllowed && singleFromItem && !bothLimited && !recursive && selectStarAllowed && hasRealTable && noWindowFunctions && orderByAllowed && !hasWindows && noScope;
        if (!supported) {
            throw ExceptionFactory.create(new ErrorInfo2.Builder().setCode(0).setCategory(ErrorCategory.SQL).setFormattedMessage("Normalization is not supported for the SQL statement '{0}'.", new Object[]{outer.toString()}).putExtra("exception.code", "Normalization No Support Exception").buildWithDefaults());
        }
    }

    /**
     * Returns true when some select item refers by bare column name to an alias given to a select
     * item in the same list; e.g. items x AS total and f(total) give true.
     */
    private static boolean hasCorrelatedReference(ExpressionList<BaseExpression> items) {
        ArrayList aliases = new ArrayList();
        Iterator itemIterator = items.iterator();

        BaseExpression item;
        while(itemIterator.hasNext()) {
            item = (BaseExpression)itemIterator.next();
            if (item.hasAlias()) {
                aliases.add(item.getAlias());
            }
        }

        itemIterator = items.iterator();

        do {
            if (!itemIterator.hasNext()) {
                return false;
            }

            item = (BaseExpression)itemIterator.next();
        } while(!referencesAny(aliases, item));

        return true;
    }

    /**
     * Descends only into function arguments, OR conditions and comparisons; other expression
     * types, and columns that carry their own alias, give false.
     */
    private static boolean referencesAny(ArrayList<String> aliases, Expression2 expression) {
        Expression2 argument;
        Iterator iterator;
        if (expression instanceof FunctionCall) {
            iterator = ((FunctionCall)expression).getArguments().iterator();

            while(iterator.hasNext()) {
                argument = (Expression2)iterator.next();
                if (referencesAny(aliases, argument)) {
                    return true;
                }
            }
        } else if (expression instanceof OrCondition) {
            if (referencesAny(aliases, ((OrCondition)expression).getLeft())) {
                return true;
            }

            if (referencesAny(aliases, ((OrCondition)expression).getRight())) {
                return true;
            }
        } else if (expression instanceof Comparison) {
            if (referencesAny(aliases, ((Comparison)expression).getLeft())) {
                return true;
            }

            if (referencesAny(aliases, ((Comparison)expression).getRight())) {
                return true;
            }
        } else if (expression instanceof ColumnExpression) {
            ColumnExpression column = (ColumnExpression)expression;
            if (column.hasAlias()) {
                return false;
            }

            iterator = aliases.iterator();

            while(iterator.hasNext()) {
                String alias = (String)iterator.next();
                // Matching is case-insensitive against the column's name.
                if (StringUtil.equalsIgnoreCase(alias, column.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Working set of the outer query's clauses, taken from the query at the start and updated by
     * rebaseOnTable for each flattened subquery.
     */
    static class NormalizationState {
        public ExpressionList<BaseExpression> selectItems;
        public Expression whereClause;
        public Expression havingClause;
        public ExpressionList<Expression2> extraProjections;
        public ExpressionList<OrderByItem> orderings;
        public Expression2 limit;
        public Expression2 offset;

        public static NormalizationState fromQuery(SelectFilter query) {
            NormalizationState state = new NormalizationState();
            state.selectItems = query.getSelectItems();
            state.extraProjections = query.getGroupBy();
            state.orderings = query.getOrderBy();
            state.whereClause = query.getWhere();
            state.havingClause = query.getHaving();
            state.limit = query.getLimit();
            state.offset = query.getOffset();
            return state;
        }
    }
}
