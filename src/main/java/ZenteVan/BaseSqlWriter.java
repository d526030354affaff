package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the statements of the query model as SQL text of a dialect: SELECT and UNION queries,
 * INSERT, UPDATE, DELETE, CREATE TABLE, DROP TABLE and ALTER TABLE. write(statement) writes one
 * statement, getSql() gives its text. A query is written clause by clause: prepareQuery fills the
 * clause buffers (which a subclass may change after it), and the buffers are then put together.
 * Subclasses change how each part (table names, columns, literals, functions, comparisons, the
 * parts of INSERT and UPDATE) is written.
 */
public abstract class BaseSqlWriter
{
	protected QueryBuilder baseSettings;
	/** How values are written (inline or as parameter markers). */
	protected QueryBuilder.Options options;
	/** How identifiers are quoted. */
	protected ParserOptions parserOptions = new ParserOptions("[%s]", "?", false, true);
	/** The query being written. */
	protected QueryNode query;
	/** The INSERT, UPDATE, DELETE or DDL statement being written. */
	protected StatementBase command;
	/** Set on a writer that writes the query of another statement. */
	protected boolean isSubquery;
	/** The text written; while an INSERT is written, the text of its rows or query. */
	protected StringBuilder sql = new StringBuilder();
	/** INSERT: the rows to insert, when they were given as values rather than a query. */
	protected StringBuilder valuesBuffer;

	/** What follows SELECT before the columns (DISTINCT). */
	protected final StringBuilder selectClause = new StringBuilder();
	protected final StringBuilder columnsClause = new StringBuilder();
	protected final StringBuilder fromClause = new StringBuilder();
	/** The WHERE condition. */
	protected final StringBuilder filterClause = new StringBuilder();
	protected final StringBuilder groupByClause = new StringBuilder();
	protected final StringBuilder havingClause = new StringBuilder();
	protected final StringBuilder orderByClause = new StringBuilder();
	/** The row count of LIMIT, with the OFFSET that follows it. */
	protected final StringBuilder limitClause = new StringBuilder();

	private final List<String> parameterNames = new ArrayList<String>();

	protected BaseSqlWriter(QueryBuilder settings)
	{
		this.baseSettings = settings;
		this.options = settings != null ? settings.getOptions() : new QueryBuilder.Options();
	}

	public QueryBuilder.Options getOptions()
	{
		return options;
	}

	/** How identifiers are quoted. */
	public ParserOptions getSettings()
	{
		return parserOptions;
	}

	public void setOptions(ParserOptions parserOptions)
	{
		this.parserOptions = parserOptions;
	}

	public void setQuery(QueryNode query)
	{
		this.query = query;
	}

	/** A builder of this writer's dialect that writes with a writer like this one. */
	public QueryBuilder createSession(AbstractExpressionVisitor context) throws Exception
	{
		return createChildContext("");
	}

	public QueryBuilder createChildContext(String escapeCh) throws Exception
	{
		QueryBuilder builder = QueryBuilder.create(baseSettings != null ? baseSettings.getDialect() : null);
		builder.setWriter(this);
		return builder;
	}

	/** The names of the parameter markers written so far. */
	public String[] getParameterNames()
	{
		return parameterNames.toArray(new String[parameterNames.size()]);
	}

	/** The table of the query, or of the statement, being written. */
	protected ConnectionHandle2 getMainTable()
	{
		if (query != null)
			return query.getTable();
		return command == null ? null : command.getTable();
	}

	/** The table of the query, or of the statement, being written that has the alias (else the name). */
	protected ConnectionHandle2 findTable(String alias)
	{
		Command2 statement = query != null ? query : command;
		return statement == null ? null : statement.findTableReference(alias);
	}

	/** The SQL text of the statement last written. */
	public String getSql()
	{
		return sql.toString();
	}

	// ------------------------------------------------------------------ names

	/** The identifier with the dialect's closing quote escaped inside it. */
	public static String escape(String name, ParserOptions opts)
	{
		if (name == null || opts == null)
			return name;
		String format = opts.getIdentifierFormat();
		int at = format.indexOf("%s");
		if (at < 0 || at + 2 >= format.length())
			return name;
		char close = format.charAt(at + 2);
		String closeText = String.valueOf(close);
		return name.replace(closeText, close == '`' ? "\\`" : closeText + closeText);
	}

	public String quoteIdentifier(String name)
	{
		return parserOptions.quoteIdentifier(escape(name, parserOptions));
	}

	/** The table's name, each part quoted. */
	public String quoteIdentifier(ConnectionHandle2 table)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { table.getCatalog(), table.getSchema(), table.getName() })
		{
			if (StringUtil.isEmpty(part))
				continue;
			if (sb.length() > 0)
				sb.append('.');
			sb.append(quoteIdentifier(part));
		}
		return sb.toString();
	}

	public String quotedTableAlias(ConnectionHandle2 table)
	{
		return table.hasAlias() ? quoteIdentifier(table.getAlias()) : "";
	}

	/** The table without its alias: a name, a subquery or a table function. */
	protected String writeTableName(ConnectionHandle2 table) throws Exception
	{
		if (table.isNested())
			return "(" + writeTableReference(table.getNested()) + ")";
		if (table.isSubquery())
			return writeSubquery(new WrappedExpression(table.getSubquery()));
		if (table.getFunction() != null)
			return writeFunction(table.getFunction());
		String name = quoteIdentifier(table);
		if (table.isTableValueFunction())
			name += "(" + writeArguments(table.getArguments()) + ")";
		return name;
	}

	/** A FROM entry: the table, its alias and the joins that follow it. */
	public String writeTableReference(ConnectionHandle2 table) throws Exception
	{
		StringBuilder sb = new StringBuilder(writeTableName(table));
		String alias = quotedTableAlias(table);
		if (!StringUtil.isEmpty(alias))
			sb.append(" AS ").append(alias);
		TableRef join = table.getJoin();
		if (join != null)
		{
			sb.append(join.getJoinType() == JoinType.COMMA ? ", " : " " + join.getKeyword() + " ");
			sb.append(writeTableReference(join.getTable()));
			if (join.getCondition() != null)
			{
				sb.append(" ON ").append(writePredicate(join.getCondition()));
			}
			else if (join.getUsing() != null && !join.getUsing().isEmpty())
			{
				sb.append(" USING (");
				for (int i = 0; i < join.getUsing().size(); i++)
				{
					if (i > 0)
						sb.append(", ");
					sb.append(quoteIdentifier(join.getUsing().get(i)));
				}
				sb.append(")");
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ queries

	/** Writes the statement; getSql() gives its text. */
	public void write(Command2 statement) throws Exception
	{
		sql.setLength(0);
		if (statement instanceof RootNode)
		{
			writeQuery((RootNode) statement);
		}
		else if (statement instanceof StatementBase)
		{
			command = (StatementBase) statement;
			String text = writeStatement(command);
			sql.setLength(0);
			sql.append(text);
		}
		else
		{
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220,
					"The statement can not be written as SQL: " + statement.getStatementType()));
		}
	}

	/** Writes the MERGE statement: each action (update or delete) runs on the matched target rows. */
	public void write(MergeStatement statement) throws Exception
	{
		StringBuilder out = new StringBuilder("MERGE INTO ").append(writeTableName(statement.getTarget()));
		if (statement.getTarget().hasAlias())
			out.append(" AS ").append(quotedTableAlias(statement.getTarget()));
		out.append(" USING ").append(writeTableName(statement.getSource()));
		if (statement.getSource().hasAlias())
			out.append(" AS ").append(quotedTableAlias(statement.getSource()));
		out.append(" ON ").append(writePredicate(statement.getCondition()));
		for (Object action : statement.getActions())
		{
			out.append(" WHEN MATCHED THEN ");
			if (action instanceof MergeUpdateAction)
				out.append("UPDATE SET ").append(formatUpdateAssignments(((MergeUpdateAction) action).getItems()));
			else
				out.append(action);
		}
		sql.setLength(0);
		sql.append(out);
	}

	/** Writes the query (set by setQuery) and gives its text. */
	public String buildSql() throws Exception
	{
		StringBuilder saved = sql;
		sql = new StringBuilder();
		try
		{
			writeQuery((RootNode) query);
			return sql.toString();
		}
		finally
		{
			sql = saved;
		}
	}

	private void writeQuery(RootNode node) throws Exception
	{
		QueryNode saved = query;
		query = node;
		try
		{
			if (node instanceof SchemaRefNode)
			{
				SchemaRefNode union = (SchemaRefNode) node;
				writeQuery(union.getLeft());
				sql.append(" ");
				appendSetOperator(union);
				sql.append(" ");
				if (union.getRight() instanceof SchemaRefNode)
				{
					sql.append("(");
					writeQuery(union.getRight());
					sql.append(")");
				}
				else
				{
					writeQuery(union.getRight());
				}
				query = node;
				if (!union.getOrderBy().isEmpty())
					sql.append(" ORDER BY ").append(writeOrderList(union.getOrderBy()));
				String limit = writeLimit(union);
				if (limit.length() > 0)
					sql.append(" LIMIT ").append(limit);
				return;
			}

			prepareQuery(node);
			sql.append(writeSelectPrefix());
			sql.append(" ").append(columnsClause);
			if (fromClause.length() > 0)
				sql.append(" FROM ").append(fromClause);
			if (filterClause.length() > 0)
				sql.append(" WHERE ").append(filterClause);
			if (groupByClause.length() > 0)
				sql.append(" GROUP BY ").append(groupByClause);
			if (havingClause.length() > 0)
				sql.append(" HAVING ").append(havingClause);
			if (orderByClause.length() > 0)
				sql.append(" ORDER BY ").append(orderByClause);
			if (limitClause.length() > 0)
				sql.append(" LIMIT ").append(limitClause);
		}
		finally
		{
			query = saved;
		}
	}

	/** Fills the clause buffers from the query. */
	public void prepareQuery(RootNode node) throws Exception
	{
		query = node;
		selectClause.setLength(0);
		columnsClause.setLength(0);
		fromClause.setLength(0);
		filterClause.setLength(0);
		groupByClause.setLength(0);
		havingClause.setLength(0);
		orderByClause.setLength(0);
		limitClause.setLength(0);

		if (node.isDistinct())
			selectClause.append("DISTINCT");
		columnsClause.append(writeColumnList(node.getColumns()));
		for (ConnectionHandle2 table : node.getTables())
		{
			if (fromClause.length() > 0)
				fromClause.append(", ");
			fromClause.append(writeTableReference(table));
		}
		if (node.getWhere() != null)
			filterClause.append(writePredicate(node.getWhere()));
		if (!node.getGroupBy().isEmpty())
			groupByClause.append(writeExpressionList(node.getGroupBy()));
		if (node.getHaving() != null)
			havingClause.append(writePredicate(node.getHaving()));
		if (!node.getOrderBy().isEmpty())
			orderByClause.append(writeOrderList(node.getOrderBy()));
		limitClause.append(writeLimit(node));
	}

	private String writeLimit(RootNode node) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		if (node.getLimit() != null)
			sb.append(writeExpression(node.getLimit()));
		else if (node.getOffset() != null)
			sb.append(Long.MAX_VALUE);
		if (node.getOffset() != null)
			sb.append(" OFFSET ").append(writeExpression(node.getOffset()));
		return sb.toString();
	}

	public String writeSelectPrefix()
	{
		return selectClause.length() > 0 ? "SELECT " + selectClause : "SELECT";
	}

	/** Writes the set operator of a UNION, EXCEPT or INTERSECT. */
	public void appendSetOperator(RootNode node)
	{
		sql.append(((SchemaRefNode) node).getOperatorText());
	}

	public String writeColumnList(ExpressionList<BaseExpression> list) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (BaseExpression item : list)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(formatSelectItem(item));
		}
		return sb.toString();
	}

	/** One item of the select list, with its alias. */
	protected String formatSelectItem(BaseExpression item) throws Exception
	{
		String text = writeExpression(item);
		if (item.hasAlias() && !item.isWildcard())
			return text + " AS " + quoteIdentifier(item.getAlias());
		return text;
	}

	/** A list of expressions separated by commas (GROUP BY). */
	public String writeExpressionList(ExpressionList<Expression2> list) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (Expression2 item : list)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(writeExpression(item));
		}
		return sb.toString();
	}

	public String writeOrderList(ExpressionList<OrderByItem> orders) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (OrderByItem order : orders)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(writeExpression(order.getExpression()));
			if (order.getCollation() != null)
				sb.append(" COLLATE ").append(order.getCollation());
			sb.append(order.isDescending() ? " DESC" : " ASC");
			if (order.getNullOrder() != null)
				sb.append(" NULLS ").append(order.getNullOrder());
		}
		return sb.toString();
	}

	public String writeSubquery(WrappedExpression node) throws Exception
	{
		QueryNode saved = query;
		query = node.getExpression();
		StringBuilder[] buffers = clauseBuffers();
		String[] kept = new String[buffers.length];
		for (int i = 0; i < buffers.length; i++)
			kept[i] = buffers[i].toString();
		try
		{
			return "(" + buildSql() + ")";
		}
		finally
		{
			query = saved;
			for (int i = 0; i < buffers.length; i++)
			{
				buffers[i].setLength(0);
				buffers[i].append(kept[i]);
			}
		}
	}

	private StringBuilder[] clauseBuffers()
	{
		return new StringBuilder[] { selectClause, columnsClause, fromClause, filterClause, groupByClause,
				havingClause, orderByClause, limitClause };
	}

	// ------------------------------------------------------------------ expressions

	/** A condition (WHERE, HAVING, ON). */
	public String writePredicate(Expression2 node) throws Exception
	{
		return writeExpression(node);
	}

	/** An operand: complex expressions are put in parentheses. */
	public String writeValue(Expression2 node) throws Exception
	{
		String text = writeExpression(node);
		return node != null && node.isComplex(false) ? "(" + text + ")" : text;
	}

	public String writeExpression(Expression2 node) throws Exception
	{
		if (node == null)
			return "NULL";
		if (node instanceof ConstantExpr)
		{
			ConnectionHandle2 table = ((ConstantExpr) node).getTable();
			if (table == null)
				return "*";
			return (table.hasAlias() ? quoteIdentifier(table.getAlias()) : quoteIdentifier(table)) + ".*";
		}
		if (node instanceof ParameterExpression)
			return writeParameter((ParameterExpression) node);
		if (node instanceof Literal)
			return ((Literal) node).isParameter() ? writeLiteral((Literal) node) : writeStringLiteral((Literal) node);
		if (node instanceof ColumnExpression)
			return writeColumnReference((ColumnExpression) node);
		if (node instanceof ColumnRef)
			return writeColumnReference((ColumnExpression) asColumnExpression(node));
		if (node instanceof Comparison || node instanceof OrCondition)
			return writeComparison((Expression) node);
		if (node instanceof ParenExpr)
			return "(" + writeExpression(((ParenExpr) node).getInner()) + ")";
		if (node instanceof WrappedExpression)
			return writeSubquery((WrappedExpression) node);
		if (node instanceof BinaryExpression)
			return writeBinaryExpression((BinaryExpression) node);
		if (node instanceof FunctionCall)
			return writeFunction((FunctionCall) node);
		if (node instanceof ArrayExpression)
			return "ARRAY" + writeSubquery(((ArrayExpression) node).getExpression());
		if (node instanceof CaseExpression)
			return writeExpression(((CaseExpression) node).getExpression());
		return node.toSql();
	}

	/** A column named as the parser gives it (a ColumnRef) as the writers take it (a ColumnExpression); else the node. */
	protected static Expression2 asColumnExpression(Expression2 node)
	{
		if (!(node instanceof ColumnRef))
			return node;
		ColumnRef ref = (ColumnRef) node;
		return new ColumnExpression(ref.getTable(), ref.getColumnName(), ref.getAlias(), null, ref.hasAlias(),
				ref.getColumnName());
	}

	public String writeColumnReference(ColumnExpression ref) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		ConnectionHandle2 table = ref.getTable();
		if (table != null)
			sb.append(table.hasAlias() ? quoteIdentifier(table.getAlias()) : quoteIdentifier(table)).append(".");
		sb.append(quoteIdentifier(ref.getName()));
		return sb.toString();
	}

	/** A constant or a parameter marker. */
	public String writeLiteral(Literal node)
	{
		if (node.isParameter())
		{
			if (!parameterNames.contains(node.getParameterName()))
				parameterNames.add(node.getParameterName());
			return node.getParameterName();
		}
		return writeStringLiteral(node);
	}

	/** A constant as SQL: strings quoted, NULL, numbers and TRUE/FALSE as they are. */
	public String writeStringLiteral(Literal node)
	{
		if (node.isParameter())
			return node.getParameterName();
		LiteralValue value = node.getValue();
		switch (value.getType())
		{
			case NULL:
				return "NULL";
			case NUMBER:
				return value.getText();
			case BOOLEAN:
				return value.toBoolean(false) ? "TRUE" : "FALSE";
			default:
				if (value.getText() == null)
					return "NULL";
				return "'" + value.getText().replace("'", "''") + "'";
		}
	}

	public String writeParameter(ParameterExpression node) throws Exception
	{
		return writeLiteral(node.getExpression());
	}

	public String writeBinaryExpression(BinaryExpression node) throws Exception
	{
		return writeValue(node.getLeft()) + " " + node.getOperatorText() + " " + writeValue(node.getRight());
	}

	private String writeArguments(ExpressionList<Expression2> args) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (Expression2 arg : args)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(writeExpression(arg));
		}
		return sb.toString();
	}

	public String writeFunction(FunctionCall node) throws Exception
	{
		ExpressionList<Expression2> args = node.getArguments();
		StringBuilder sb = new StringBuilder();
		switch (node.getForm())
		{
			case INFIX:
				for (int i = 0; i < args.size(); i++)
				{
					if (i > 0)
						sb.append(' ').append(node.getName()).append(' ');
					sb.append(writeValue(args.get(i)));
				}
				return sb.toString();
			case PREFIX:
				sb.append(node.getName());
				if (Character.isLetter(node.getName().charAt(0)))
					sb.append(' ');
				return sb.append(writeValue(args.get(0))).toString();
			case CAST:
				return "CAST(" + writeExpression(args.get(0)) + " AS " + node.getCastType() + ")";
			case BETWEEN:
			case NOT_BETWEEN:
				return writeValue(args.get(0)) + (node.getForm() == FunctionCall.Form.NOT_BETWEEN ? " NOT BETWEEN " : " BETWEEN ")
						+ writeValue(args.get(1)) + " AND " + writeValue(args.get(2));
			case EXISTS:
				return "EXISTS " + writeExpression(args.get(0));
			case LIST:
				if (args.size() == 1 && args.get(0) instanceof WrappedExpression)
					return writeExpression(args.get(0));
				return "(" + writeArguments(args) + ")";
			case CASE:
			{
				int i = 0;
				sb.append("CASE");
				if (node.hasCaseOperand())
					sb.append(' ').append(writeExpression(args.get(i++)));
				int end = args.size() - (node.hasCaseElse() ? 1 : 0);
				for (; i + 1 < end; i += 2)
					sb.append(" WHEN ").append(writeExpression(args.get(i))).append(" THEN ").append(writeExpression(args.get(i + 1)));
				if (node.hasCaseElse())
					sb.append(" ELSE ").append(writeExpression(args.get(args.size() - 1)));
				return sb.append(" END").toString();
			}
			default:
				if ("CASE".equalsIgnoreCase(node.getName()))
				{
					// operand (or null), WHEN/THEN pairs, ELSE value (or null)
					sb.append("CASE");
					if (args.size() > 0 && args.get(0) != null)
						sb.append(' ').append(writeExpression(args.get(0)));
					int i = 1;
					for (; i + 1 < args.size() - 1; i += 2)
						sb.append(" WHEN ").append(writePredicate(args.get(i))).append(" THEN ").append(writeExpression(args.get(i + 1)));
					if (args.size() > 1 && args.get(args.size() - 1) != null)
						sb.append(" ELSE ").append(writeExpression(args.get(args.size() - 1)));
					return sb.append(" END").toString();
				}
				if (node.getQualifier() != null)
					sb.append(node.getQualifier()).append('.');
				sb.append(node.getName()).append('(');
				if (node.isDistinct())
					sb.append("DISTINCT ");
				sb.append(writeArguments(args)).append(')');
				if (node.getOver() != null)
					sb.append(" OVER (").append(node.getOver()).append(')');
				return sb.toString();
		}
	}

	/** A comparison, or conditions joined by AND / OR. */
	public String writeComparison(Expression node) throws Exception
	{
		if (node instanceof OrCondition)
		{
			OrCondition cond = (OrCondition) node;
			return writeCondition(cond.getLeft(), cond) + " " + cond.getOperatorText() + " " + writeCondition(cond.getRight(), cond);
		}
		if (node instanceof QuantifiedComparison)
		{
			QuantifiedComparison quantified = (QuantifiedComparison) node;
			return writeValue(quantified.getOperand()) + " " + quantified.getOperatorText()
					+ (quantified.isAll() ? " ALL " : " ANY ") + writeSubquery(new WrappedExpression(quantified.getSubquery()));
		}
		Comparison comparison = (Comparison) node;
		Expression2 right = comparison.getRight();
		String rightText;
		if (right instanceof Literal && ((Literal) right).isNullLiteral())
			rightText = "NULL";
		else
			rightText = writeValue(right);
		return writeValue(comparison.getLeft()) + " " + comparison.getOperatorText() + " " + rightText;
	}

	private String writeCondition(Expression2 operand, OrCondition parent) throws Exception
	{
		String text = writeExpression(operand);
		if (operand instanceof OrCondition && ((OrCondition) operand).isAnd() != parent.isAnd())
			return "(" + text + ")";
		return text;
	}

	// ------------------------------------------------------------------ other statements

	private String writeStatement(StatementBase statement) throws Exception
	{
		StringBuilder out = new StringBuilder();
		ConnectionHandle2 table = statement.getTable();
		switch (statement.getType())
		{
			case INSERT:
			case UPSERT:
			{
				out.append("INSERT INTO ").append(writeTableName(table));
				ExpressionList<BaseExpression> fields = new ExpressionList<BaseExpression>();
				List<ExpressionList<Expression2>> rows = statement.getRows();
				for (int i = 0; i < statement.getColumns().size(); i++)
				{
					Expression2 value = rows.isEmpty() || i >= rows.get(0).size() ? null : rows.get(0).get(i);
					fields.add(new ColumnExpression(statement.getColumns().get(i).getName(), value));
				}
				String columns = formatInsertValues(fields);
				if (!StringUtil.isEmpty(columns))
					out.append(" (").append(columns).append(")");
				if (statement.getSelect() != null)
				{
					out.append(" ").append(formatUpsertValues());
				}
				else
				{
					out.append(" VALUES ");
					for (int r = 0; r < rows.size(); r++)
					{
						if (r > 0)
							out.append(", ");
						ExpressionList<BaseExpression> values = new ExpressionList<BaseExpression>();
						for (int i = 0; i < rows.get(r).size(); i++)
						{
							String name = i < fields.size() ? fields.get(i).getName() : null;
							values.add(new ColumnExpression(name, rows.get(r).get(i)));
						}
						out.append("(").append(formatValueList(values)).append(")");
					}
				}
				break;
			}
			case UPDATE:
			{
				out.append("UPDATE ").append(writeTableName(table));
				if (table.hasAlias())
					out.append(" AS ").append(quotedTableAlias(table));
				ExpressionList<BaseExpression> assignments = new ExpressionList<BaseExpression>();
				for (int i = 0; i < statement.getColumns().size(); i++)
					assignments.add(new ColumnExpression(statement.getColumns().get(i).getName(), statement.getValues().get(i)));
				out.append(" SET ").append(formatUpdateAssignments(assignments));
				if (statement.getWhere() != null)
					out.append(" WHERE ").append(writePredicate(statement.getWhere()));
				break;
			}
			case DELETE:
				out.append("DELETE FROM ").append(writeTableName(table));
				if (table.hasAlias())
					out.append(" AS ").append(quotedTableAlias(table));
				if (statement.getWhere() != null)
					out.append(" WHERE ").append(writePredicate(statement.getWhere()));
				break;
			case CREATE_TABLE:
			{
				out.append("CREATE TABLE ");
				if (statement.isIfNotExists())
					out.append("IF NOT EXISTS ");
				out.append(writeTableName(table)).append(" (");
				for (int i = 0; i < statement.getColumnDefinitions().size(); i++)
				{
					if (i > 0)
						out.append(",");
					out.append(DdlParser.formatColumn(statement.getColumnDefinitions().get(i), parserOptions));
				}
				out.append(")");
				break;
			}
			case DROP_TABLE:
				out.append("DROP TABLE ");
				if (statement.isIfExists())
					out.append("IF EXISTS ");
				out.append(writeTableName(table));
				break;
			case ALTER_TABLE:
				out.append(formatAlterTable());
				break;
			case CALL:
				out.append("CALL ").append(writeTableName(table)).append("(").append(writeArguments(statement.getArguments())).append(")");
				break;
			default:
				throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220,
						"The statement can not be written as SQL: " + statement.getType()));
		}
		return out.toString();
	}

	/** INSERT: the column names. */
	public String formatInsertValues(ExpressionList<BaseExpression> fields) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (BaseExpression field : fields)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(quoteIdentifier(field.getName()));
		}
		return sb.toString();
	}

	/** INSERT: the values of one row; each item is named by its column and holds the value. */
	public String formatValueList(ExpressionList<BaseExpression> values) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (BaseExpression value : values)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(writeExpression(value.getExpression()));
		}
		return sb.toString();
	}

	/** INSERT ... SELECT: the rows read (VALUES ...) when there are, else the query. */
	public String formatUpsertValues()
	{
		if (valuesBuffer != null && valuesBuffer.length() > 0)
			return "VALUES " + valuesBuffer;
		return formatSubquery();
	}

	/** INSERT ... SELECT: the query's text. */
	public String formatSubquery()
	{
		if (sql.length() == 0 && command != null && command.getSelect() != null)
		{
			QueryNode saved = query;
			try
			{
				query = command.getSelect();
				sql.append(buildSql());
			}
			catch (Exception e)
			{
				throw new IllegalStateException(StringUtil.errorMessage(e), e);
			}
			finally
			{
				query = saved;
			}
		}
		return sql.toString();
	}

	/** UPDATE: the assignments; each item is named by its column and holds the value. */
	public String formatUpdateAssignments(ExpressionList<BaseExpression> assignments) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (BaseExpression assignment : assignments)
		{
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(quoteIdentifier(assignment.getName())).append(" = ").append(writeExpression(assignment.getExpression()));
		}
		return sb.toString();
	}

	public String formatAlterTable() throws Exception
	{
		AbstractOperation operation = command.getOperation();
		StringBuilder sb = new StringBuilder("ALTER TABLE ");
		if (command.hasIfExists())
			sb.append("IF EXISTS ");
		sb.append(writeTableName(command.getTable()));
		@SuppressWarnings("rawtypes")
		ExpressionList children = operation.getChildren();
		switch (operation.getNode())
		{
			case RENAME_TABLE:
				sb.append(" RENAME TO ").append(quoteIdentifier(command.getNewTable().getName()));
				break;
			case RENAME_COLUMN:
				sb.append(" RENAME COLUMN ").append(quoteIdentifier(((ColumnDefinition) children.get(0)).name));
				sb.append(" TO ").append(quoteIdentifier(((ColumnDefinition) children.get(1)).name));
				break;
			default:
				for (int i = 0; i < children.size(); i++)
				{
					ColumnDefinition column = (ColumnDefinition) children.get(i);
					if (i > 0)
						sb.append(",");
					sb.append(" ").append(operation.getNode().name().replace('_', ' '));
					if (operation.getNode() == OperationType.ALTER_COLUMN)
						sb.append(" ").append(quoteIdentifier(column.name)).append(" SET DATA TYPE ")
								.append(DdlParser.formatType(column.typeName, column.precision, column.scale));
					else if (operation.getNode() == OperationType.DROP_COLUMN)
						sb.append(" ").append(quoteIdentifier(column.name));
					else
						sb.append(DdlParser.formatColumn(column, parserOptions));
				}
		}
		return sb.toString();
	}
}
