package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/** Helpers over the expression nodes of the query model. */
public final class ExpressionUtil
{
	private ExpressionUtil()
	{
	}

	/** The direct sub-expressions of an expression (not the queries it holds), in order. */
	public static List<Expression2> children(Expression2 e)
	{
		List<Expression2> children = new ArrayList<Expression2>();
		if (e instanceof Comparison)
		{
			add(children, ((Comparison) e).getLeft());
			add(children, ((Comparison) e).getRight());
		}
		else if (e instanceof OrCondition)
		{
			add(children, ((OrCondition) e).getLeft());
			add(children, ((OrCondition) e).getRight());
		}
		else if (e instanceof FunctionCall)
		{
			for (Expression2 argument : ((FunctionCall) e).getArguments()) add(children, argument);
		}
		else if (e instanceof ParenExpr)
		{
			add(children, ((ParenExpr) e).getInner());
		}
		else if (e instanceof ParameterExpression)
		{
			// a constant: nothing below it
		}
		else if (e instanceof BaseExpression)
		{
			add(children, ((BaseExpression) e).getExpression());
		}
		return children;
	}

	private static void add(List<Expression2> list, Expression2 e)
	{
		if (e != null) list.add(e);
	}

	/**
	 * Reads the expression that starts at the token stream's position, in the dialect of the statement
	 * it belongs to, and moves the stream past it.
	 */
	public static Expression2 resolve(TokenStream tokens, Command2 statement) throws Exception
	{
		int start = tokens.getPosition();
		String rest = tokens.current().isEnd() ? "" : tokens.getText().substring(tokens.current().position);
		SqlParser parser = new SqlParser(rest, statement == null ? null : statement.getDialect());
		Expression2 e = parser.parseExpression();
		tokens.setPosition(start + parser.getPosition());
		return e;
	}

	/** True when the expression is a constant (not a parameter marker). */
	public static boolean isLiteral(Expression2 e)
	{
		if (e instanceof Literal) return ((Literal) e).isLiteral();
		if (e instanceof ParenExpr) return isLiteral(((ParenExpr) e).getInner());
		return false;
	}

	/** A dotted table name read from the tokens: name, schema.name or catalog.schema.name. */
	public static ConnectionHandle2 parseQualifiedName(TokenStream tokens) throws SqlException
	{
		StringBuilder text = new StringBuilder();
		do {
			text.append(text.length() > 0 ? "." : "").append(tokens.nextIdentifier().raw);
		} while (tokens.accept("."));
		return ConnectionHandle2.parse(text.toString()).build();
	}

	/** The column (name or table.name) the tokens hold, or null when they hold another expression. */
	public static ColumnExpression parseExpression(TokenStream tokens) throws Exception
	{
		Expression2 e = resolve(tokens, null);
		if (e instanceof ColumnExpression) return (ColumnExpression) e;
		if (e instanceof ColumnRef) return new ColumnExpression(((ColumnRef) e).getTable(), ((ColumnRef) e).getColumnName());
		return null;
	}

	/**
	 * The window of an analytic call: the text inside OVER ( ... ) when the tokens hold an OVER clause
	 * (the stream then stands after it), else null.
	 */
	public static String parseOverClause(TokenStream tokens) throws SqlException
	{
		if (!tokens.current().matches("OVER"))
			return null;
		tokens.next();
		tokens.expect("(");
		int start = tokens.getPosition();
		int depth = 1;
		while (true)
		{
			Token t = tokens.current();
			if (t.isEnd()) throw tokens.unexpected(t);
			if (t.matches("(")) depth++;
			if (t.matches(")") && --depth == 0) break;
			tokens.next();
		}
		String over = tokens.textFrom(start);
		tokens.expect(")");
		return over;
	}


	/** True for the name of a nested table: a name that is itself a path (parent.child), as child columns are. */
	public static boolean isNestedTable(String name)
	{
		return name != null && name.indexOf('.') > 0 && name.indexOf('.') < name.length() - 1;
	}
}
