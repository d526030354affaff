package ZenteVan;

/**
 * An EXEC (or CALL) statement seen as a procedure call: the procedure it calls and its arguments,
 * each a ColumnExpression named as the call names it ("@name", or "" for an argument given by
 * position) that holds the value given.
 */
public class ExecStatement
{
	private final StatementBase statement;

	public ExecStatement(StatementBase statement)
	{
		this.statement = statement;
	}

	/** The procedure called. */
	public ConnectionHandle2 getTarget()
	{
		return statement.getTable();
	}

	/** The arguments in the order given, each named as given ("" when by position). */
	public ExpressionList<BaseExpression> getArguments()
	{
		ExpressionList<BaseExpression> arguments = new ExpressionList<BaseExpression>();
		ExpressionList<Expression2> values = statement.getArguments();
		ExpressionList<String> names = statement.getArgumentNames();
		for (int i = 0; i < values.size(); i++)
		{
			String name = i < names.size() ? names.get(i) : null;
			arguments.add(new ColumnExpression(name == null ? "" : name, values.get(i)));
		}
		return arguments;
	}
}
