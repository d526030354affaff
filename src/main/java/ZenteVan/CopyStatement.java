/*
 * Node for a COPY ... FROM STDIN statement whose SQL text is built once, in the constructor, from
 * the target name, optional column list and format, then returned by toString.
 */
package ZenteVan;

/**
 * <pre>
 * COPY statement:
 * COPY table(columns) FROM STDIN WITH format
 * </pre>
 * 
 */
public class CopyStatement extends QueryNode
{
	private ExpressionList<ColumnExpression> columns;
	private String options, format, sql;

	public CopyStatement(Database database,
			ExpressionList<ColumnExpression> columns, String options,
			String format, AbstractExpressionVisitor ec)
	{
		super(ec);
		this.database = database;
		this.columns = columns;
		this.options = options;
		this.format = format;
		// buildSql reads database, columns and format, so it must run after they are assigned; the
		// cached text is not rebuilt if they change later.
		this.sql = buildSql();
	}

	@Override
	public void accept(StatementVisitor visitor) throws Exception
	{
	}

	@Override
	public Object clone()
	{
		return new CopyStatement(database, columns, options, format, (AbstractExpressionVisitor) dialect);
	}

	private String buildSql()
	{
		StringBuilder query = new StringBuilder();
		query.append("COPY ").append(this.database.getQuotedName('"'));

		// The parenthesised list is written only for a non-empty list whose first entry is not a
		// wildcard; e.g. two columns rendering as a and b give "(a, b)", while a leading wildcard
		// drops the parentheses.
		if (columns != null && columns.size() > 0
				&& !columns.get(0).isWildcard())
		{
			query.append("(");
			for (int i = 0; i < columns.size(); i++)
			{
				ColumnExpression col = this.columns.get(i);
				query.append(col.toSql());
				if (i != columns.size() - 1)
					query.append(", ");
			}
			query.append(")");
		}
		query.append(" FROM STDIN WITH " + format);
		return query.toString();
	}

	@Override
	public ExpressionList<ColumnExpression> getColumns()
	{
		return columns;
	}

	@Override
	public String toString()
	{
		return sql;
	}
}
