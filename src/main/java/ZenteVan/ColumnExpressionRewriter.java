/*
 * Folds constant parts of a query into literals before it runs. Function calls, CASE, binary and
 * unary expressions are evaluated once through the connection's evaluator factory. In the COLUMNS
 * clause, a subquery expression is executed right away and replaced by a boolean literal. Anything
 * that cannot be folded is passed on unchanged to the base rewriter.
 */
package ZenteVan;

public class ColumnExpressionRewriter
	extends ExpressionRewriter3
{
	private final ConnectionSettings2 connection;
	private ConnectionContext2 cachedContext;
	private EvaluatorFactory resolver;

	public ColumnExpressionRewriter(ConnectionSettings2 connection)
	{
		this.connection = connection;
		this.resolver = connection.getEvaluatorFactory();
	}

	@Override
	protected Expression2 rewriteExpression(Expression2 e) throws Exception
	{
		if (e instanceof FunctionCall
			|| e instanceof CaseExpression
			|| e instanceof BinaryExpression)
		{
			Literal result = evaluateConstant(e);
			if (result != null)
				return result;
		}
		else if (e instanceof SubqueryExpression
			&& clauseType == SqlClauseType.COLUMNS)
		{
			RootNode select = ((SubqueryExpression)e).getSubquery();
			if (select != null)
			{
				try
				{
					ConditionBuilder.validate(select);
				}
				catch (Exception ex)
				{
					// A subquery that fails validation is not executed and is rewritten normally
					// instead.
					return super.rewriteExpression(e);
				}
				QueryBuilder builder = QueryBuilder.create();
				builder.getOptions().setInlineLiterals(true);
				builder.append((Command2)select);
				String sql = builder.getText();
				ConnectionContext conn = new TaskBuilder().create(connection, 1, sql);
				RowSource reader = null;
				try
				{
					reader = conn.executeQuery((QuerySettings)null);
					// The result is true if the subquery returns at least one row; the row values
					// are not read.
					if (reader.moveNext())
						return new Literal(ValueKind.BOOLEAN, "true");
					return new Literal(ValueKind.BOOLEAN, "false");
				}
				finally
				{
					if (reader != null)
					{
						try
						{
							// Errors from closing the reader are ignored so they cannot hide the
							// result or the original exception.
							reader.close();
						} catch (Exception ex) { }
					}
				}
			}
		}
		return super.rewriteExpression(e);
	}

	@Override
	protected BaseExpression rewriteNode(BaseExpression expr) throws Exception
	{
		if (clauseType == SqlClauseType.COLUMNS)
		{
			if (expr instanceof ColumnExpression)
			{
				ColumnExpression c = (ColumnExpression)expr;
				Expression2 e = c.getExpression();
				// Only a function-call body is rewritten; the column keeps its table and name
				// around the folded expression.
				if (e != null
					&& e instanceof FunctionCall)
				{
					return new ColumnExpression(c.getTable(), c.getName(), rewriteExpression(e));
				}
			}
			else if (expr instanceof FunctionCall
				|| expr instanceof CaseExpression
				|| expr instanceof UnaryExpression)
			{
				Literal result = evaluateConstant(expr);
				// A folded standalone node becomes a parameter at the same position.
				if (result != null)
					return new ParameterExpression(expr.getPosition(), result);
			}
		}
		return super.rewriteNode(expr);
	}

	private ConnectionContext2 getEvaluationContext()
	{
		// Created once, on first use, from the statement set at that moment, and reused by every
		// later evaluation.
		if (cachedContext == null)
			cachedContext = new EvaluationContext(connection, statement, null);
		return cachedContext;
	}

	private Literal evaluateConstant(Expression2 e) throws Exception
	{
		boolean allowed = false;
		QueryEvaluator evaluator = resolver.create(e);
		if (e instanceof FunctionCall)
		{
			FunctionDef function = null;
			// If resolution throws, function stays null and the call is not folded.
			try
			{
				function = evaluator.resolve(getEvaluationContext());
			}
			catch (Exception ex) { }
			// Aggregate or volatile functions are never folded, even if the evaluator calls them
			// constant.
			allowed = (function != null
				&& (!function.isAggregate() && !function.isVolatile()))
				? evaluator.isConstant() : false;
		}
		else
		{
			if (e instanceof CaseExpression
				|| e instanceof BinaryExpression
				|| e instanceof UnaryExpression)
			{
				allowed = evaluator.isConstant();
			}
		}
		if (allowed)
		{
			Object value = null;
			try
			{
				if (e instanceof FunctionCall)
				{
					FunctionCall call = (FunctionCall)e;
					// A zero-argument call whose name is a key in the context properties takes its
					// value from there; a null property value falls through to normal evaluation.
					if (call.getArguments().size() == 0
						&& getEvaluationContext().getAllProperties().containsKey(
						call.getName()))
					{
						value = getEvaluationContext().getAllProperties().get(call.getName());
					}
				}
				if (value == null)
					value = evaluator.evaluate(getEvaluationContext(), null);
				ExprValue compiled = evaluator.compile(getEvaluationContext());
				// The compiled value is passed on only when the evaluator is a LiteralEvaluator.
				ExprValue compiledLiteral = (evaluator instanceof LiteralEvaluator)
					? compiled : null;
				return new Literal(new LiteralValue(compiled.dataType, value,
					connection.getTypeSettings(), compiledLiteral));
			}
			catch (Exception ex) { return null; }
		}
		return null;
	}

}
