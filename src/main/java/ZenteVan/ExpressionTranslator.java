package ZenteVan;

import java.sql.Types;

/**
 * Describes a select expression of a statement as a column of its result: a constant has its
 * value's type, a parameter marker the statement does not know or cannot type (unless the schema is
 * flexible) is an error, and any other expression is text.
 */
public class ExpressionTranslator
{
	private final ConnectionSettings2 session;
	private final Command2 statement;

	public ExpressionTranslator(ConnectionSettings2 session, Command2 statement)
	{
		this.session = session;
		this.statement = statement;
	}

	public void translate(Expression2 expression, ParamBinder binder)
	{
		BaseExpression item = (BaseExpression) expression;
		String name = item.hasAlias() ? item.getAlias() : item instanceof ColumnRef ? ((ColumnRef) item).getColumnName() : item.getName();
		if (name == null)
			name = item.toSql();
		int type = Types.VARCHAR;
		if (item instanceof Literal)
		{
			Literal literal = (Literal) item;
			if (literal.isParameter())
			{
				if (binder.findParameter(literal) == null)
				{
					binder.setError(ErrorBuilder.create(ErrorCategory.STMT, "The parameter {0} is not a parameter of the statement.", literal.getParameterName()));
					return;
				}
				if (!binder.isFlexibleSchema() && literal.getSqlType() == Types.NULL)
				{
					binder.setError(ErrorBuilder.create(ErrorCategory.STMT, "The type of the parameter {0} is not known.", literal.getParameterName()));
					return;
				}
			}
			if (literal.getSqlType() != Types.NULL)
				type = literal.getSqlType();
		}
		binder.addColumn(new ColumnMetadata2(name, type, type == Types.VARCHAR ? 2000 : 0));
	}
}
