/*
 * Binds each unqualified column reference in a parsed query tree to the table it belongs to.
 * visitQueryBlock visits a block's WITH clauses, subquery, join and filter in that order, and
 * rebuilds the block whenever the subquery, join or filter comes back as a different object. It
 * keeps nodeStack of the blocks being visited so that column resolution knows the innermost one.
 * visitColumnRef gathers the tables in scope along the join chain with collectScopes, then
 * pickScope chooses one, skipping the table named on the other side of the enclosing comparison
 * that visitExpression records in currentSubquery.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Stack;

final class ExpressionScopeRewriter extends ExpressionRewriter3 {
    /**
     * Optional source of table column lists; when null, pickScope accepts the first candidate
     * without checking columns.
     */
    private ColumnCatalog catalog;
    /**
     * Comparison whose operands are being visited; it is set only while visitExpression runs, so
     * findOuterScope can see the operand opposite a column.
     */
    private Comparison currentSubquery;
    /**
     * Blocks entered by visitQueryBlock, innermost on top; visitColumnRef uses the top as the
     * scope target.
     */
    private Stack<Database> nodeStack;

    public ExpressionScopeRewriter(ColumnCatalog catalog) {
        this.catalog = catalog;
        nodeStack = new Stack();
    }

    @Override
    protected Expression visitExpression(Expression expr) throws Exception {
        if (!(expr instanceof Comparison)) {
            return super.visitExpression(expr);
        } else {
            Expression newExpr;
            try {
                // Recorded before the children are visited so that column references inside the
                // comparison can find their sibling operand; the finally block clears it even when
                // a visit throws.
                this.currentSubquery = (Comparison) expr;
                newExpr = super.visitExpression(expr);
            } finally {
                this.currentSubquery = null;
            }

            return newExpr;
        }
    }

    @Override
    protected Database visitQueryBlock(Database block) throws Exception {
        if (block == null) {
            return block;
        } else {
            Database result = null;
            // Pushed before any child is visited, so columns inside the WITH, subquery, join and
            // filter resolve against this block.
            nodeStack.push(block);
            if (block.hasWith()) {
                try {
                    this.visitClauses(block.getWith());
                } finally {
                    // Pops entries pushed by nested blocks, stopping at this block or at any entry
                    // that shares its alias, so the stack returns to this level even if visiting
                    // threw; the block itself stays on the stack.
                    while (nodeStack.size() > 0) {
                        result = nodeStack.peek();
                        if (result == block) {
                            break;
                        }

                        if (StringUtil.sameName(result.getAlias(), block.getAlias())) {
                            break;
                        }

                        nodeStack.pop();
                    }

                }
            }

            if (block.hasSubquery()) {
                try {
                    Database subNode = block.getSubquery();
                    // Recursive visit; a different returned object means something inside changed
                    // and the parent must be rebuilt.
                    Database newSubNode = this.visitQueryBlock(subNode);
                    if (subNode != newSubNode) {
                        // Database is rebuilt through its builder rather than mutated: every other
                        // part is copied unchanged and the new subquery is swapped in.
                        block = Database.builder(block.getCatalog(), block.getSchema(), block.getName()).alias(block.getAlias()).join(block.getJoin()).subquery(newSubNode).with(block.getWith()).filter(block.getFilter()).groupBy(block.getGroupBy()).orderBy(block.getOrderBy()).build();
                    }
                } finally {
                    // Same unwinding as after the WITH clauses, this time for entries left by the
                    // subquery visit.
                    while (nodeStack.size() > 0) {
                        result = nodeStack.peek();
                        if (result == block) {
                            break;
                        }

                        if (StringUtil.sameName(result.getAlias(), block.getAlias())) {
                            break;
                        }

                        nodeStack.pop();
                    }

                }
            }

            JoinClause newJoin;
            JoinClause join;
            if (block.hasJoin()) {
                join = block.getJoin();
                // The join and then the filter are each visited against the block as rebuilt so
                // far, so earlier replacements are kept.
                newJoin = this.visitJoin(join);
                if (join != newJoin) {
                    block = Database.builder(block.getCatalog(), block.getSchema(), block.getName()).alias(block.getAlias()).join(newJoin).subquery(block.getSubquery()).with(block.getWith()).filter(block.getFilter()).groupBy(block.getGroupBy()).orderBy(block.getOrderBy()).build();
                }
            }

            if (block.getFilter() != null) {
                FilterExpr filter = block.getFilter();
                FilterExpr newFilter = this.visitFilter(filter);
                if (newFilter != filter) {
                    block = Database.builder(block.getCatalog(), block.getSchema(), block.getName()).alias(block.getAlias()).join(block.getJoin()).subquery(block.getSubquery()).with(block.getWith()).filter(newFilter).groupBy(block.getGroupBy()).orderBy(block.getOrderBy()).build();
                }
            }

            return block;
        }
    }

    @Override
    protected ColumnExpression visitColumnRef(ColumnExpression column) throws Exception {
        // Wildcards and other column kinds are left to the base rewriter.
        if (column.isWildcard()) {
            return super.visitColumnRef(column);
        } else if (!(column instanceof ColumnRef)) {
            return super.visitColumnRef(column);
        } else {
            ColumnRef oldColumnRef = (ColumnRef) column;
            // Already qualified references keep their table.
            if (oldColumnRef.getTable() != null) {
                return column;
            } else {
                // contextStack and currentQuery come from the base rewriter; the current query
                // takes priority, and the top context's query is the fallback.
                ResolutionContext resContext = this.contextStack.peek();
                QueryNode queryNode = this.currentQuery;
                if (queryNode == null) {
                    queryNode = resContext.query;
                }

                if (queryNode != null && queryNode.getBaseDatabase() != null) {
                    ArrayList subsList = new ArrayList();
                    Database currentNode = queryNode.getBaseDatabase();
                    // Inside a nested block the innermost visited block is the scope target;
                    // otherwise the base database is.
                    if (this.nodeStack.size() > 0) {
                        currentNode = this.nodeStack.peek();
                    }

                    Database pickedNode = null;
                    // Scopes are picked only when the target was reached on the join chain;
                    // otherwise subsList is ignored and the base table is used.
                    if (this.collectScopes(queryNode.getBaseDatabase(), currentNode, subsList)) {
                        Database outerDatabase = this.findOuterScope(column);
                        pickedNode = this.pickScope(subsList, outerDatabase, oldColumnRef);
                    }

                    // fall back to the base table when no scope could be picked
                    if (pickedNode == null) {
                        pickedNode = queryNode.getBaseDatabase();
                    }

                    // Returns a new ColumnRef with the same name, prefix, expression and type
                    // info, now bound to pickedNode.
                    return new ColumnRef(pickedNode, oldColumnRef.getColumnName(), oldColumnRef.getPrefix(), oldColumnRef.getExpression(), oldColumnRef.getTypeInfo());
                } else {
                    return column;
                }
            }
        }
    }

    /**
     * Walks the join chain from currentNode, appending each table that is not a subquery wrapper
     * to subsList, and returns true once targetNode is met, matched by identity or by alias. After
     * the match, only the immediate right source (or the tables of its subquery) is added. A
     * subquery right source is searched in a scratch list first, and that list is merged only if
     * it holds the target. Example: with A joined to B joined to C, target B gives [A, B, C] and
     * target A gives [A, B].
     */
    private boolean collectScopes(Database currentNode, Database targetNode, ArrayList<Database> subsList) {
        Database rightTable = null;
        if (currentNode.getJoin() != null) {
            rightTable = currentNode.getJoin().getRightSource();
        }

        if (!currentNode.hasSubquery()) {
            subsList.add(currentNode);
        }

        boolean isFound = currentNode == targetNode || StringUtil.sameName(currentNode.getAlias(), targetNode.getAlias());
        if (rightTable == null) {
            return isFound;
        } else if (isFound) {
            if (rightTable.hasSubquery()) {
                this.collectScopes(rightTable.getSubquery(), targetNode, subsList);
            } else {
                subsList.add(rightTable);
            }

            return true;
        } else if (rightTable.hasSubquery()) {
            ArrayList<Database> tmpSubsList = new ArrayList<>();
            if (this.collectScopes(rightTable.getSubquery(), targetNode, tmpSubsList)) {
                int i = 0;

                for (int n = tmpSubsList.size(); i < n; ++i) {
                    subsList.add(tmpSubsList.get(i));
                }

                return true;
            } else {
                return this.collectScopes(rightTable, targetNode, subsList);
            }
        } else {
            return this.collectScopes(rightTable, targetNode, subsList);
        }
    }

    /**
     * Returns the table of the ColumnRef on the opposite side of the recorded comparison when
     * column is one of its operands by identity; otherwise it returns null.
     */
    private Database findOuterScope(ColumnExpression column) {
        Database outerNode = null;
        if (this.currentSubquery != null) {
            Expression2 otherExpr = null;
            Expression2 left = this.currentSubquery.getLeft();
            Expression2 right = this.currentSubquery.getRight();
            if (column == left) {
                otherExpr = right;
            } else if (column == right) {
                otherExpr = left;
            }

            if (otherExpr != null && otherExpr instanceof ColumnRef) {
                outerNode = ((ColumnRef) otherExpr).getTable();
            }
        }

        return outerNode;
    }

    /**
     * Scans candidates from last to first, so tables later in the join chain win. It skips any
     * candidate whose alias matches the outer table and returns the first one the catalog says has
     * the column, or null. Example: for [A, B] with outer table B and the column in A, B is
     * skipped and A is picked.
     */
    private Database pickScope(ArrayList<Database> subsList, Database outerNode, ColumnRef column) throws Exception {
        Database spacePickNode = null;

        for (int i = subsList.size() - 1; i >= 0; --i) {
            Database currentNode = subsList.get(i);
            if (outerNode == null || !StringUtil.sameName(outerNode.getAlias(), currentNode.getAlias())) {
                if (this.catalog == null || this.hasColumn(currentNode, column.getColumnName())) {
                    spacePickNode = currentNode;
                    break;
                }
            }
        }

        return spacePickNode;
    }

    /**
     * Asks the catalog for every column of the node's table, passing null as the last filter, and
     * compares names case-insensitively; an empty array gives false.
     */
    private boolean hasColumn(Database node, String columnName) throws Exception {
        ColumnInfo[] columns = this.catalog.getColumns(node.getCatalog(), node.getSchema(), node.getName(), (String) null);

        for (int i = 0; i < columns.length; ++i) {
            if (StringUtil.equalsIgnoreCase(columns[i].getColumnName(), columnName)) {
                return true;
            }
        }

        return false;
    }
}
