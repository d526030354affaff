/*
 * Renders queries with bracket-quoted identifiers, backslash-escaped string literals and a few
 * rewritten functions, layering each override on the BaseSqlWriter result. The constructor
 * installs bracket identifier options and a FunctionWriter that handles EXPR calls, and child
 * contexts get a fresh SqliteBuilder on a new QueryBuilder. When setClearBuffers(true) has been
 * called, prepareQuery empties the select, limit and having buffers after the base preparation.
 */
package ZenteVan;

/**
 * Writes queries in BigQuery syntax.
 */
public class SqliteBuilder extends BaseSqlWriter
{
	private boolean clearBuffers;
	private FunctionWriter expressionRenderer;

	public SqliteBuilder(QueryBuilder queryBuilder)
	{
		super(queryBuilder);

		ParserOptions opts = new ParserOptions("[%s]", "?", false, false);
		opts.setIdentifierFormat("[%s]");
		opts.setQuoteIdentifiers(true);
		setOptions(opts);
		expressionRenderer = new FunctionWriter(this, new BigQueryTypeParser());
	}

	@Override
	public QueryBuilder createSession(AbstractExpressionVisitor context) throws Exception
	{
		return createChildContext("");
	}

	@Override
	public QueryBuilder createChildContext(String database) throws Exception
	{
		// The database argument is not used; each child is a new "Sqlite" QueryBuilder whose
		// writer is built from baseSettings.
		QueryBuilder cp = QueryBuilder.create("Sqlite");
		cp.setWriter(new SqliteBuilder(baseSettings));
		
		return cp;
	}

	public void setClearBuffers(boolean clear)
	{
		clearBuffers = clear;
	}

	@Override
	public void prepareQuery(RootNode root) throws Exception
	{
		super.prepareQuery(root);
		if (clearBuffers)
		{
			// This runs after super.prepareQuery, so anything the base wrote into these buffers is
			// discarded.
			selectClause.setLength(0);
			limitClause.setLength(0);
			havingClause.setLength(0);
		}
	}

	@Override
	protected String formatSelectItem(BaseExpression column) throws Exception
	{
		String text = super.formatSelectItem(column);
		if ((!column.isWildcard()) && (!column.hasAlias()))
		{
			// Plain column references keep their own name; other unaliased items such as
			// expressions get AS [alias] using the value getAlias returns.
			if (column instanceof ColumnExpression || column instanceof ColumnRef) {
				return text;
			}
			return text + " AS [" + column.getAlias() + "]";
		}
		return text;
	}

	/**
	 * Writes a table reference as [catalog:schema.name], leaving out empty parts.
	 */
	@Override
	public String quoteIdentifier(ConnectionHandle2 column)
	{
		// For example, catalog p, schema d and name t give [p:d.t]; with no schema this becomes
		// [p:t].
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		if (!StringUtil.isNullOrEmpty(column.getCatalog()))
		{
			sb.append(column.getCatalog());
			sb.append(":");
		}
		if (!StringUtil.isNullOrEmpty(column.getSchema()))
		{
			sb.append(column.getSchema());
			sb.append(".");
		}
		sb.append(column.getName());
		sb.append("]");
		return sb.toString();
	}

	@Override
	public String writeStringLiteral(Literal literal)
	{
		// Parameter literals go to the base writer unless literals are inlined.
		if ((literal.isParameter()) && (!options.isInlineLiterals())) {
			return super.writeStringLiteral(literal);
		}
		LiteralValue value = literal.getValue();
		if (value.getType() == ValueKind.STRING)
		{
			String text = value.asString("");
			StringBuilder sb = new StringBuilder("'");
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				// Each backslash or single quote gets a backslash before it, so it's is written as
				// 'it\'s'.
				if ((c == '\\') || (c == '\''))
				{
					sb.append('\\');
				}
				sb.append(c);
			}
			sb.append("'");
			return sb.toString();
		}
		return super.writeStringLiteral(literal);
	}

	@Override
	public String writeFunction(FunctionCall function) throws Exception
	{
		String name = function.getName();
		if (name.equalsIgnoreCase("EXPR")) {
			return expressionRenderer.translateExpr(function);
		}
		if (name.equalsIgnoreCase("CAST"))
		{
			StringBuilder sb = new StringBuilder();
			// The cast is wrapped in an extra pair of parentheses, e.g. CAST(x AS bigint) becomes
			// (CAST(x AS INT64)); type names other than int, bigint and real pass through
			// unchanged.
			sb.append("(").append(name).append("(");
			sb.append(writeExpression((Expression2)function.getArguments().get(0))).append(" AS ");
			String typeName = ((Expression2)function.getArguments().get(1)).getValue().asString("");
			if (StringUtil.equalsIgnoreCase("int", typeName)) {
				typeName = "INT64";
			} else if (StringUtil.equalsIgnoreCase("bigint", typeName)) {
				typeName = "INT64";
			} else if (StringUtil.equalsIgnoreCase("real", typeName)) {
				typeName = "FLOAT64";
			}
			sb.append(typeName).append("))");
			return sb.toString();
		}
		if (name.equalsIgnoreCase("LOCATE")) {
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "The 'LOCATE' function isn't supported in Legacy SQL. Please configure the driver to use the Standard SQL by setting UseLegacySQL=false."));
		}
		if (name.equalsIgnoreCase("CONCAT"))
		{
			StringBuilder sb = new StringBuilder();
			sb.append(name).append("(");
			ExpressionList answer = function.getArguments();
			StringBuilder args = new StringBuilder();
			for (int i = 0; i < answer.size(); i++)
			{
				if (args.length() > 0) {
					args.append(", ");
				}
				if ((answer.get(i) instanceof Literal))
				{
					// Non-string literals are quoted as text and non-literal arguments are cast to
					// STRING, so CONCAT(col, 5) comes out as CONCAT(CAST(col AS STRING), '5'),
					// with col written by the base writer.
					if (((Expression2)answer.get(i)).getValue().getType() != ValueKind.STRING) {
						args.append("'").append(((Expression2)answer.get(i)).getValue().asString((String) null)).append("'");
					} else {
						args.append(super.writeExpression((Expression2)answer.get(i)));
					}
				}
				else {
					args.append("CAST(").append(super.writeExpression((Expression2)answer.get(i))).append(" AS STRING)");
				}
			}
			sb.append(args.toString()).append(")");
			return sb.toString();
		}
		return super.writeFunction(function);
	}
}
