package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes statements, expressions and table names as SQL text of a dialect: the statements added
 * (add, append, or a SELECT * of a table by addTable) are written by build()/getText(), one after
 * the other; build(expression) and build(table) write one piece. The dialect ("MySQL", "Sqlite", a
 * dialect parser such as BigQueryTypeParser) sets how identifiers are quoted, which setOptions
 * changes; a writer set for the dialect (setWriter) is kept for the SQL writers that take this
 * builder.
 */
public class QueryBuilder
{
	/** How values are written. */
	public static class Options
	{
		private boolean inlineLiterals = true;

		/** Constants are written in the SQL text (not as parameter markers). */
		public void setInlineLiterals(boolean inlineLiterals)
		{
			this.inlineLiterals = inlineLiterals;
		}

		public boolean isInlineLiterals()
		{
			return inlineLiterals;
		}
	}

	private final Object dialect;
	private ParserOptions parserOptions;
	private final Options options = new Options();
	private final List<Command2> statements = new ArrayList<Command2>();
	private Object writer;

	private QueryBuilder(Object dialect)
	{
		this.dialect = dialect;
		String name = dialect instanceof String ? (String) dialect : null;
		if ("Sqlite".equalsIgnoreCase(name))
			parserOptions = new ParserOptions("[%s]", "?", false, true);
		else if ("MySQL".equalsIgnoreCase(name) || dialect instanceof BigQueryTypeParser)
			parserOptions = new ParserOptions("`%s`", "?", false, true);
	}

	public static QueryBuilder create()
	{
		return new QueryBuilder(null);
	}

	/** A builder for a dialect: its name or its parser. */
	public static QueryBuilder create(Object dialect)
	{
		return new QueryBuilder(dialect);
	}

	public static QueryBuilder forDialect(Object dialect)
	{
		return new QueryBuilder(dialect);
	}

	public static QueryBuilder forParser(Object parser)
	{
		return new QueryBuilder(parser);
	}

	public Object getDialect()
	{
		return dialect;
	}

	public Options getOptions()
	{
		return options;
	}

	/** How identifiers are quoted. */
	public void setOptions(ParserOptions parserOptions)
	{
		this.parserOptions = parserOptions;
	}

	public void setWriter(Object writer)
	{
		this.writer = writer;
	}

	public Object getWriter()
	{
		return writer;
	}

	public void add(Command2 statement)
	{
		statements.add(statement);
	}

	public void append(Command2 statement)
	{
		statements.add(statement);
	}

	/** Adds SELECT * FROM the table. */
	public void addTable(TableRef table)
	{
		SelectStatement select = new SelectStatement(dialect);
		ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression>();
		columns.add(new ConstantExpr());
		select.setColumns(columns);
		select.setFrom(table.getTable());
		select.setType(StatementType.SELECT);
		statements.add(select);
	}

	/** The SQL of the statements added. */
	public String build() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (Command2 statement : statements)
		{
			if (sb.length() > 0)
				sb.append(";\n");
			sb.append(statement.toSql());
		}
		return sb.toString();
	}

	public String getText() throws Exception
	{
		return build();
	}

	public String build(Expression2 expression) throws Exception
	{
		return expression == null ? "" : expression.toSql();
	}

	/** The name of a table, each part quoted as the dialect quotes identifiers. */
	public String build(ConnectionHandle2 table) throws Exception
	{
		if (parserOptions == null || table.isSubquery() || table.isTableValueFunction())
			return table.getQualifiedName();
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() })
		{
			if (StringUtil.isEmpty(part))
				continue;
			if (sb.length() > 0)
				sb.append('.');
			sb.append(parserOptions.quoteIdentifier(part));
		}
		return sb.toString();
	}

	public String formatTable(ConnectionHandle2 table) throws Exception
	{
		return build(table);
	}

	private AbstractExpressionVisitor context;

	/** A builder for the dialect of a parser extension, which it keeps as its context. */
	protected QueryBuilder(AbstractExpressionVisitor context)
	{
		this((Object) context);
		this.context = context;
	}

	public AbstractExpressionVisitor getContext()
	{
		return context;
	}

	/** A builder of the same dialect, quoting, writer and context, without the statements. */
	public QueryBuilder copy()
	{
		QueryBuilder copy = new QueryBuilder(dialect);
		copy.parserOptions = parserOptions;
		copy.writer = writer;
		copy.context = context;
		return copy;
	}
}
