package ZenteVan;

/**
 * Writes queries in BigQuery syntax.
 */
public class SqliteBuilder extends BaseSqlWriter
{
	private boolean clearBuffers;
	private BigQueryFunctionTranslator expressionRenderer;

	public SqliteBuilder(QueryBuilder queryBuilder)
	{
		super(queryBuilder);

		ParserOptions opts = ParserOptions.DEFAULT;
		opts.setIdentifierFormat("[%s]");
		opts.setQuoteIdentifiers(true);
		setParserOptions(opts);
		expressionRenderer = new BigQueryFunctionTranslator(this, new OptionsBuilder());
	}

	@Override
	public QueryBuilder createSession(ExecutionContext context) throws Exception
	{
		return createConnection("");
	}

	@Override
	public QueryBuilder createConnection(String database) throws Exception
	{
		QueryBuilder cp = QueryBuilder.create("Sqlite");
		cp.setWriter(new SqliteBuilder(queryBuilder));
		
		return cp;
	}

	public void setClearBuffers(boolean clear)
	{
		clearBuffers = clear;
	}

	@Override
	public void reset(RootNode root) throws Exception
	{
		super.reset(root);
		if (clearBuffers)
		{
			sqlBuffer.setLength(0);
			clauseBuffer.setLength(0);
			tailBuffer.setLength(0);
		}
	}

	@Override
	protected String formatSelectItem(ConnectionHandle2 column) throws Exception
	{
		String text = super.formatSelectItem(column);
		if ((!column.isWildcard()) && (!column.isAliased()))
		{
			if (column.isColumnReference()) {
				return text;
			}
			return text + " AS [" + column.getLabel() + "]";
		}
		return text;
	}

	/**
	 * Writes a table reference as [catalog:schema.name], leaving out empty parts.
	 */
	@Override
	public String quoteIdentifier(ConnectionHandle2 column)
	{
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
	public String formatLiteral(Literal literal)
	{
		if ((literal.isParameter()) && (!writerOptions.inlineParameters())) {
			return super.formatLiteral(literal);
		}
		LiteralValue value = literal.getValue();
		if (value.getType() == ValueKind.STRING)
		{
			String text = value.asString("");
			StringBuilder sb = new StringBuilder("'");
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if ((c == '\\') || (c == '\''))
				{
					sb.append('\\');
				}
				sb.append(c);
			}
			sb.append("'");
			return sb.toString();
		}
		return super.formatLiteral(literal);
	}

	@Override
	public String formatFunction(FunctionCall function) throws Exception
	{
		String name = function.getName();
		if (name.equalsIgnoreCase("EXPR")) {
			return expressionRenderer.translateExpr(function);
		}
		if (name.equalsIgnoreCase("CAST"))
		{
			StringBuilder sb = new StringBuilder();
			sb.append("(").append(name).append("(");
			sb.append(formatExpression((Expression2)function.getArguments().get(0))).append(" AS ");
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
					if (((Expression2)answer.get(i)).getValue().getType() != ValueKind.STRING) {
						args.append("'").append(((Expression2)answer.get(i)).getValue().asString((String) null)).append("'");
					} else {
						args.append(super.formatExpression((Expression2)answer.get(i)));
					}
				}
				else {
					args.append("CAST(").append(super.formatExpression((Expression2)answer.get(i))).append(" AS STRING)");
				}
			}
			sb.append(args.toString()).append(")");
			return sb.toString();
		}
		return super.formatFunction(function);
	}
}
