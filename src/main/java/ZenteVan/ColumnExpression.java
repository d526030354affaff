/*
 * Represents a column reference in a query expression tree: a name, an alias, an optional table
 * handle and an optional wrapped expression whose value decides whether the column counts as a
 * literal. Every convenience constructor chains into the six-argument one. That constructor passes
 * name, alias and the alias flag to BaseExpression and keeps the rest in final fields.
 * Constructors that take no alias reuse the name as the alias and set the flag to false, so
 * hasAlias tells a real alias apart from that copy.
 */
package ZenteVan;

public class ColumnExpression extends BaseExpression implements Marker3 {
    protected final ConnectionHandle2 table;
    private final Expression2 expression;
    private final String columnName;

    public ColumnExpression(String name) {
        this(null, name, name, null, false);
    }

    public ColumnExpression(String name, String alias) {
        this(null, name, alias, null, true);
    }

    public ColumnExpression(String name, Expression2 e) {
        this(null, name, name, e, false);
    }

    public ColumnExpression(String name, String alias, Expression2 e) {
        this(null, name, alias, e, true);
    }

    public ColumnExpression(ConnectionHandle2 table, String name) {
        this(table, name, name, null, false);
    }

    public ColumnExpression(ConnectionHandle2 table, String name, String alias) {
        this(table, name, alias, null, true);
    }

    public ColumnExpression(ConnectionHandle2 table, String name, String alias, Expression2 e) {
        this(table, name, alias, e, true);
    }

    public ColumnExpression(ConnectionHandle2 table, String name, Expression2 e) {
        this(table, name, name, e, false);
    }

    public ColumnExpression(ConnectionHandle2 table, String name, String alias, Expression2 e,
            boolean withAlias) {
        this(table, name, alias, e, withAlias, null);
    }

    /**
     * columnName stays null unless a caller supplies it here; no other constructor sets it.
     */
    public ColumnExpression(ConnectionHandle2 table, String name, String alias, Expression2 e,
            boolean withAlias, String columnName) {
        super(name, alias, withAlias);
        this.table = table;
        expression = e;
        this.columnName = columnName;
    }

    @Override
    public Expression2 getExpression() {
        return expression;
    }

    @Override
    public boolean isLiteral() {
        return ExpressionUtil.isLiteral(this.expression);
    }

    /**
     * Any exception thrown while fetching the wrapped value or reading its type is swallowed. The
     * answer is therefore false both when no expression is wrapped and when its value cannot be
     * read.
     */
    @Override
    public boolean isNullLiteral() {
        try {
            Expression2 expr = getExpression();
            if (expr == null) {
                return false;
            }
            return expr.getValue().getType() == ValueKind.NULL;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Passes the same table, expression and column-name references to the new object rather than
     * copying them, then lets the inherited copyFrom bring over the base-class state.
     */
    @Override
    public Object clone() {
        ColumnExpression column = new ColumnExpression(table, this.getName(), getAlias(),
                expression, hasAlias(), columnName);
        column.copyFrom(this);
        return column;
    }

    /**
     * Compares only against the name, ignoring case. The alias and column name play no part, and
     * null or empty input never matches.
     */
    @Override
    public boolean matchesName(String fullColumnName) {
        if (StringUtil.isNullOrEmpty(fullColumnName))
            return false;

        return fullColumnName.equalsIgnoreCase(this.getName());
    }

    @Override
    public boolean isWildcard() {
        return false;
    }

    /**
     * Returns the default literal whatever expression is wrapped.
     */
    @Override
    public LiteralValue getValue() {
        return LiteralValue.defaultType();
    }

    @Override
    public ConnectionHandle2 getTable() {
        return table;
    }

    public String getColumnName() {
        return columnName;
    }
}
