package ZenteVan;

/**
 * A column that stands for a constant expression (a literal or parameter): it has no table, and
 * takes its value from the expression when it is initialized (BaseColumn.initialize).
 */
class ValueExpression extends BaseColumn
{
	public ValueExpression(Expression2 expression, String name, ColumnSource2 parent)
	{
		super(null, expression, name, null, null, null, parent);
	}

	@Override
	protected BaseColumn newInstance() throws Exception
	{
		return new ValueExpression(getExpression(), getColumnName(), getParent());
	}

	/** A constant has no child columns: nothing to replace. */
	@Override
	public void replaceChild(AuditRecord column, AuditRecord copy)
	{
	}

	/** A constant does not refer to the outer query. */
	@Override
	public boolean isOuterScope()
	{
		return false;
	}
}
