package ZenteVan;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The planner stage of the query pipeline: it keeps the planner options of the session (NodeEvent:
 * whether arrays are unnested) and hands statements on to the stage below it.
 * A query that BigQuery cannot take whole (it calls a function the driver evaluates: one registered
 * with the driver, or a built-in one that the ServerSideFunctions setting does not list) is split:
 * the table reads are pushed down (a SELECT per table, with the WHERE conditions on that table alone
 * that BigQuery can evaluate), and the joins, WHERE (three-valued logic of NULL), GROUP BY with its
 * aggregates, HAVING, the select list, DISTINCT, UNION/EXCEPT/INTERSECT, ORDER BY and LIMIT/OFFSET are
 * evaluated in the driver. A subquery or a side of a UNION that BigQuery can take whole goes down whole.
 */
public class EventStage extends AbstractMetadata
{
	private final NodeEvent options;

	public EventStage(TableMetadataSource settings, ColumnCatalog delegate, NodeEvent options)
	{
		super(settings, delegate);
		this.options = options;
	}

	@Override
	public RowCursor execute(Connection2 plan, QuerySettings args, int maxRows) throws Exception
	{
		QuerySource query = plan.getResultSet() == null ? null : plan.getResultSet().getPlan();
		RootNode root = query == null ? null : query.getRoot();
		if (root == null || passthrough())
			return super.execute(plan, args, maxRows);
		MockStatement statement = new MockStatement(root, isPushedWhole(root, settings));
		ResultResolver2 functions = settings == null ? null : settings.createStatement(root);
		PlanNode node = new DelegatingResolver(statement, null, functions).plan(new QueryPlan(this, plan, args, options));
		return node.getRowCursor(maxRows);
	}

	/** Describes the columns of a query: one evaluated in the driver is run for them, the others are asked below. */
	@Override
	public ParsedResult parse(Connection2 plan) throws Exception
	{
		QuerySource query = plan.getResultSet() == null ? null : plan.getResultSet().getPlan();
		RootNode root = query == null ? null : query.getRoot();
		if (root == null || passthrough() || isPushedWhole(root, settings))
			return super.parse(plan);
		QuerySettings args = plan.getResultSet().getParameters();
		ColumnMetadata2[] columns = run(plan, args != null ? args : new QuerySettings(), root, false, 1).getColumnDefinitions();
		ColumnDescriptor2[] components = new ColumnDescriptor2[columns.length];
		for (int i = 0; i < columns.length; i++)
			components[i] = ColumnDescriptor2.create(i, columns[i].getTableName(), null, columns[i].getColumnName(),
					columns[i].getColumnName(), columns[i]);
		return new ParsedResult(components, new OptionItem[0]);
	}

	/** Runs a planned query: the stage below takes it whole, or reads its tables while the rest is evaluated here. */
	RowCursor run(Connection2 plan, QuerySettings args, RootNode root, boolean pushedWhole, int maxRows) throws Exception
	{
		if (pushedWhole)
			return super.execute(plan, args, maxRows);
		Relation result = new LocalQuery(plan, args).query(root);
		ColumnInfo[] columns = new ColumnInfo[result.names.size()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = new ColumnInfo(i, StringUtil.ifEmpty(result.tables.get(i), ""), null,
					result.names.get(i), result.names.get(i), result.typeOf(i), 0);
		Vector<Vector> rows = new Vector<Vector>();
		for (Object[] row : result.rows)
		{
			if (maxRows > 0 && rows.size() >= maxRows)
				break;
			Vector<Object> values = new Vector<Object>(row.length);
			Collections.addAll(values, row);
			rows.add(values);
		}
		return new TaskRunner(null, null).load(columns, rows).getCursor();
	}

	// QueryPassthrough: the statements go to BigQuery as they are written.
	private boolean passthrough()
	{
		return settings != null && StringUtil.toBoolean(settings.quoteIdentifier("QueryPassthrough"), false);
	}

	/** True when BigQuery can run the statement as it is: it calls no function the driver evaluates itself. */
	static boolean isPushedWhole(Command2 statement, TableMetadataSource settings) throws Exception
	{
		final List<String> local = new ArrayList<String>();
		final TableMetadataSource props = settings;
		new ExpressionRewriter3()
		{
			@Override
			protected BaseExpression rewriteNode(BaseExpression e) throws Exception
			{
				if (e instanceof FunctionCall && ((FunctionCall) e).getForm() == FunctionCall.Form.CALL
						&& isDriverFunction(((FunctionCall) e).getName(), props))
					local.add(((FunctionCall) e).getName());
				return super.rewriteNode(e);
			}

			@Override
			protected ConnectionHandle2 visitTable(ConnectionHandle2 table) throws Exception
			{
				if (isCatalogTable(table))
					local.add(table.getName());
				return super.visitTable(table);
			}
		}.scan(statement);
		return local.isEmpty();
	}

	/** A table the catalog's scripts answer (sys_*, Projects, Datasets, ...): its rows are a source the driver evaluates the query over. */
	static boolean isCatalogTable(ConnectionHandle2 table) throws Exception
	{
		return !table.isSubquery() && table.getName() != null && new CatalogLookup(null, null).find(table.getName() + ".rsd", CatalogLookup.TABLE) != null;
	}

	/**
	 * A function the driver evaluates: one registered with the driver, or a built-in one (FunctionRegistry)
	 * that the ServerSideFunctions setting does not list (when it is not set, the aggregates are BigQuery's).
	 */
	static boolean isDriverFunction(String name, TableMetadataSource settings)
	{
		if (name == null)
			return false;
		String key = name.trim().toUpperCase(Locale.ROOT);
		if (FunctionRegistry.REGISTERED.containsKey(key) || AbstractNode.forName(key, null, 0) != null)
			return true;
		if (!FunctionRegistry.BUILTIN.containsKey(key) || FunctionRegistry.BUILTIN.get(key).isPassThrough())
			return false;
		Object listed = settings == null ? null : settings.getParameter(ConnectionSetting.ServerSideFunctions);
		if (listed == null)
			return !AggregateUtil.isAggregate(key);
		String[] names = listed instanceof String[] ? (String[]) listed : StringUtil.split(String.valueOf(listed), ",");
		for (String server : names)
		{
			if (server != null && server.trim().equalsIgnoreCase(key))
				return false;
		}
		return true;
	}

	/** Rows under named columns, each column with the table (alias) it comes from. */
	static final class Relation
	{
		final List<String> names = new ArrayList<String>();
		final List<String> tables = new ArrayList<String>();
		final List<String> aliases = new ArrayList<String>();
		final List<Integer> types = new ArrayList<Integer>();
		final List<Object[]> rows = new ArrayList<Object[]>();

		void addColumn(String name, String table, String alias, int type)
		{
			names.add(name);
			tables.add(table);
			aliases.add(alias);
			types.add(type);
		}

		int size()
		{
			return names.size();
		}

		/** The position of a column (prefix: a table name or alias, or null), -1 when none has that name. */
		int indexOf(String prefix, String name)
		{
			for (int i = 0; i < names.size(); i++)
			{
				if (!names.get(i).equalsIgnoreCase(name))
					continue;
				if (prefix == null || prefix.equalsIgnoreCase(aliases.get(i)) || prefix.equalsIgnoreCase(tables.get(i)))
					return i;
			}
			return -1;
		}

		/** The JDBC type of a column: the one read, else that of its first value. */
		int typeOf(int column)
		{
			int type = types.get(column);
			if (type != Types.NULL && type != Types.OTHER)
				return type;
			for (Object[] row : rows)
			{
				if (row[column] != null)
					return ColumnType.typeOf(row[column]);
			}
			return Types.VARCHAR;
		}

		/** The rows of a cursor, under its columns, named as from that table and alias. */
		static Relation read(RowSource cursor, String table, String alias) throws Exception
		{
			Relation r = new Relation();
			ColumnInfo[] columns = cursor.getColumnDefinitions();
			for (ColumnInfo c : columns)
				r.addColumn(c.getColumnName(), table, alias, c.getColumnSize());
			while (cursor.moveNext())
			{
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++)
					row[i] = cursor.getObject(i);
				r.rows.add(row);
			}
			cursor.close();
			return r;
		}
	}

	/** A row being evaluated: its values, or the rows of its group when the query aggregates. */
	static final class Frame
	{
		final Relation relation;
		final Object[] row;
		final List<Object[]> group;

		Frame(Relation relation, Object[] row, List<Object[]> group)
		{
			this.relation = relation;
			this.row = row;
			this.group = group;
		}
	}

	/** The part of a query the driver evaluates, reading its tables through the stage below. */
	final class LocalQuery
	{
		private final Connection2 plan;
		private final QuerySettings args;
		private final Block block;
		private final Map<RootNode, Relation> subqueries = new IdentityHashMap<RootNode, Relation>();

		LocalQuery(Connection2 plan, QuerySettings args)
		{
			this.plan = plan;
			this.args = args;
			this.block = new Block(dateContext(), args);
		}

		/** The rows of a query: BigQuery runs it when it can take it whole, else the driver evaluates it. */
		Relation query(RootNode query) throws Exception
		{
			if (query instanceof SchemaRefNode)
				return union((SchemaRefNode) query);
			return select(query);
		}

		Relation subquery(RootNode query) throws Exception
		{
			Relation r = subqueries.get(query);
			if (r == null)
			{
				r = isPushedWhole(query, settings) ? pushDown(query.toSql(), null, null) : query(query);
				subqueries.put(query, r);
			}
			return r;
		}

		// Runs a SELECT in BigQuery through the stages below this one.
		private Relation pushDown(String sql, String table, String alias) throws Exception
		{
			Connection2 sub = new ExecutionContext2(plan.getOptions() != null ? plan.getOptions() : settings,
					new LogSink2(SqlQuery.parse(sql), plan.getResultSet().getMode(), args, plan.getResultSet().getOptions()));
			return Relation.read(delegate.execute(sub, args, 0), table, alias);
		}

		private Relation union(SchemaRefNode union) throws Exception
		{
			Relation left = subquery(union.getLeft());
			Relation right = subquery(union.getRight());
			if (left.size() != right.size())
				throw ErrorBuilder.create(ErrorCategory.STMT, "The queries of {0} have different numbers of columns ({1} and {2}).",
						union.getOperatorText(), left.size(), right.size());
			String op = union.getOperatorText().toUpperCase(Locale.ROOT);
			Relation out = new Relation();
			for (int i = 0; i < left.size(); i++)
				out.addColumn(left.names.get(i), null, null, left.types.get(i));
			if (op.startsWith("UNION"))
			{
				out.rows.addAll(left.rows);
				out.rows.addAll(right.rows);
				if (!op.endsWith("ALL"))
					distinct(out.rows, null);
			}
			else
			{
				boolean intersect = op.startsWith("INTERSECT");
				for (Object[] row : left.rows)
				{
					if (contains(right.rows, row) == intersect)
						out.rows.add(row);
				}
				if (!op.endsWith("ALL"))
					distinct(out.rows, null);
			}
			List<Object[]> keys = new ArrayList<Object[]>();
			for (Object[] row : out.rows)
				keys.add(orderKeys(union, new Frame(out, row, null), out, row));
			finish(union, out, keys);
			return out;
		}

		private Relation select(RootNode select) throws Exception
		{
			// FROM: the tables read (pushed down), joined in the driver
			List<Expression2> conditions = new ArrayList<Expression2>();
			conjuncts(select.getWhere(), conditions);
			boolean innerOnly = true;
			int tableCount = 0;
			for (ConnectionHandle2 entry : select.getTables())
			{
				for (ConnectionHandle2 t = entry; t != null; t = t.getJoin() == null ? null : t.getJoin().getTable())
				{
					tableCount++;
					if (t.getJoin() != null && t.getJoin().getType() != JoinType.INNER && t.getJoin().getType() != JoinType.CROSS
							&& t.getJoin().getType() != JoinType.COMMA)
						innerOnly = false;
				}
			}
			Relation from = null;
			for (ConnectionHandle2 entry : select.getTables())
			{
				Relation joined = source(entry, innerOnly ? conditions : null, tableCount);
				for (ConnectionHandle2 t = entry; t.getJoin() != null; t = t.getJoin().getTable())
				{
					TableRef join = t.getJoin();
					joined = join(joined, source(join.getTable(), innerOnly ? conditions : null, tableCount), join);
				}
				from = from == null ? joined : join(from, joined, null);
			}
			if (from == null)
			{
				from = new Relation();
				from.rows.add(new Object[0]);
			}

			// WHERE: a row stays when its terms are TRUE (not FALSE, not UNKNOWN); a catalog script applied those it took as inputs
			if (select.getWhere() != null)
			{
				List<Object[]> kept = new ArrayList<Object[]>();
				for (Object[] row : from.rows)
				{
					ThreeValuedBoolean keep = ThreeValuedBoolean.TRUE;
					for (Expression2 term : conditions)
						keep = ThreeValuedBoolean.logicalAnd(keep, condition(term, new Frame(from, row, null)));
					if (keep == ThreeValuedBoolean.TRUE)
						kept.add(row);
				}
				from.rows.clear();
				from.rows.addAll(kept);
			}

			// GROUP BY, or one group of all rows when the select list aggregates
			List<Frame> frames = new ArrayList<Frame>();
			if (select.isAggregate() || select.getHaving() != null)
			{
				TreeMap<Object[], List<Object[]>> groups = new TreeMap<Object[], List<Object[]>>(rowComparator());
				for (Object[] row : from.rows)
				{
					Object[] key = new Object[select.getGroupBy().size()];
					for (int i = 0; i < key.length; i++)
						key[i] = value(select.getGroupBy().get(i), new Frame(from, row, null));
					List<Object[]> group = groups.get(key);
					if (group == null)
						groups.put(key, group = new ArrayList<Object[]>());
					group.add(row);
				}
				if (groups.isEmpty() && select.getGroupBy().isEmpty())
					groups.put(new Object[0], new ArrayList<Object[]>());
				for (List<Object[]> group : groups.values())
				{
					Frame frame = new Frame(from, group.isEmpty() ? null : group.get(0), group);
					if (select.getHaving() == null || condition(select.getHaving(), frame) == ThreeValuedBoolean.TRUE)
						frames.add(frame);
				}
			}
			else
			{
				for (Object[] row : from.rows)
					frames.add(new Frame(from, row, null));
			}

			// the select list
			Relation out = new Relation();
			List<Object> items = new ArrayList<Object>();
			for (BaseExpression item : select.getColumns())
			{
				if (item.isWildcard())
				{
					String prefix = item.getTable() == null ? null : item.getTable().getName();
					for (int i = 0; i < from.size(); i++)
					{
						if (prefix == null || prefix.equalsIgnoreCase(from.aliases.get(i)) || prefix.equalsIgnoreCase(from.tables.get(i)))
						{
							out.addColumn(from.names.get(i), from.tables.get(i), from.aliases.get(i), from.types.get(i));
							items.add(i);
						}
					}
					continue;
				}
				String label = item.hasAlias() ? item.getAlias()
						: item instanceof ColumnRef ? ((ColumnRef) item).getColumnName() : item.getName();
				out.addColumn(label, null, null, typeOf(item, from));
				items.add(item);
			}
			List<Object[]> keys = new ArrayList<Object[]>();
			for (Frame frame : frames)
			{
				Object[] row = new Object[items.size()];
				for (int i = 0; i < row.length; i++)
				{
					Object item = items.get(i);
					row[i] = item instanceof Integer ? (frame.row == null ? null : frame.row[(Integer) item]) : value((Expression2) item, frame);
				}
				out.rows.add(row);
				keys.add(orderKeys(select, frame, out, row));
			}
			if (select.isDistinct())
				distinct(out.rows, keys);
			finish(select, out, keys);
			return out;
		}

		// The JDBC type of an item: the column's, the aggregate's result, the function's return type (-99: its argument's); NULL when unknown.
		private int typeOf(Expression2 item, Relation from)
		{
			if (item instanceof ColumnRef)
			{
				int at = from.indexOf(((ColumnRef) item).getPrefix(), ((ColumnRef) item).getColumnName());
				return at < 0 ? Types.NULL : from.types.get(at);
			}
			if (!(item instanceof FunctionCall) || ((FunctionCall) item).getForm() != FunctionCall.Form.CALL)
				return Types.NULL;
			FunctionCall f = (FunctionCall) item;
			String name = f.getName().toUpperCase(Locale.ROOT);
			int argument = f.getArguments().isEmpty() ? Types.NULL : typeOf(f.getArguments().get(0), from);
			if (AggregateUtil.isAggregate(name) && f.getOver() == null)
				return name.startsWith("COUNT") ? Types.BIGINT : "SUM".equals(name) || "AVG".equals(name) ? Types.DECIMAL : argument;
			FunctionDef def = FunctionRegistry.find(name);
			int type = def == null ? Types.NULL : def.getReturnType(new Object[f.getArguments().size()]);
			return type == -99 ? argument : type;
		}

		// A table of the FROM clause: a subquery, or a table read by a SELECT pushed down with the conditions on it alone.
		private Relation source(ConnectionHandle2 table, List<Expression2> conditions, int tableCount) throws Exception
		{
			String alias = table.hasAlias() ? table.getAlias() : table.getName();
			if (table.isSubquery())
			{
				Relation r = subquery(table.getSubquery());
				Relation named = new Relation();
				for (int i = 0; i < r.size(); i++)
					named.addColumn(r.names.get(i), alias, alias, r.types.get(i));
				named.rows.addAll(r.rows);
				return named;
			}
			StringBuilder sql = new StringBuilder("SELECT * FROM `");
			if (table.getCatalog() != null)
				sql.append(table.getCatalog()).append('.');
			if (table.getSchema() != null)
				sql.append(table.getSchema()).append('.');
			sql.append(table.getName()).append('`');
			if (table.hasAlias())
				sql.append(" AS ").append(Serializer.quoteName(table.getAlias()));
			List<Expression2> pushed = new ArrayList<Expression2>();
			if (conditions != null)
			{
				for (Expression2 c : conditions)
				{
					if (onTableAlone(c, table, tableCount))
						pushed.add(c);
				}
			}
			boolean script = isCatalogTable(table);
			for (int i = 0; i < pushed.size(); i++)
			{
				sql.append(i == 0 ? " WHERE " : " AND ").append('(').append(pushed.get(i).toSql()).append(')');
				if (script && ColumnValidator.isInput(pushed.get(i)))
					conditions.remove(pushed.get(i)); // the script takes it as an input, and keeps the items that match it
			}
			return pushDown(sql.toString(), table.getName(), alias);
		}

		private Relation join(Relation left, Relation right, TableRef join) throws Exception
		{
			Relation out = new Relation();
			for (int i = 0; i < left.size(); i++)
				out.addColumn(left.names.get(i), left.tables.get(i), left.aliases.get(i), left.types.get(i));
			for (int i = 0; i < right.size(); i++)
				out.addColumn(right.names.get(i), right.tables.get(i), right.aliases.get(i), right.types.get(i));
			JoinType type = join == null ? JoinType.CROSS : join.getType();
			boolean keepLeft = type == JoinType.LEFT || type == JoinType.FULL;
			boolean keepRight = type == JoinType.RIGHT || type == JoinType.FULL;
			boolean[] rightMatched = new boolean[right.rows.size()];
			for (Object[] l : left.rows)
			{
				boolean matched = false;
				for (int j = 0; j < right.rows.size(); j++)
				{
					Object[] row = concat(l, right.rows.get(j), left.size(), right.size());
					if (join != null && !matches(join, out, row, left.size()))
						continue;
					matched = true;
					rightMatched[j] = true;
					out.rows.add(row);
				}
				if (!matched && keepLeft)
					out.rows.add(concat(l, null, left.size(), right.size()));
			}
			if (keepRight)
			{
				for (int j = 0; j < right.rows.size(); j++)
				{
					if (!rightMatched[j])
						out.rows.add(concat(null, right.rows.get(j), left.size(), right.size()));
				}
			}
			return out;
		}

		// The ON (or USING) condition of a join is TRUE for the row.
		private boolean matches(TableRef join, Relation joined, Object[] row, int leftSize) throws Exception
		{
			if (join.getUsing() != null)
			{
				for (String column : join.getUsing())
				{
					int l = -1, r = -1;
					for (int i = 0; i < joined.size(); i++)
					{
						if (joined.names.get(i).equalsIgnoreCase(column))
						{
							if (i < leftSize && l < 0)
								l = i;
							else if (i >= leftSize && r < 0)
								r = i;
						}
					}
					if (l < 0 || r < 0 || row[l] == null || row[r] == null || ColumnType.compareValues(row[l], row[r], block) != 0)
						return false;
				}
				return true;
			}
			return join.getCondition() == null || condition(join.getCondition(), new Frame(joined, row, null)) == ThreeValuedBoolean.TRUE;
		}

		// ORDER BY, then OFFSET and LIMIT.
		private void finish(RootNode query, Relation out, final List<Object[]> keys) throws Exception
		{
			final ExpressionList<OrderByItem> order = query.getOrderBy();
			if (!order.isEmpty())
			{
				Integer[] positions = new Integer[out.rows.size()];
				for (int i = 0; i < positions.length; i++)
					positions[i] = i;
				java.util.Arrays.sort(positions, new Comparator<Integer>()
				{
					public int compare(Integer a, Integer b)
					{
						for (int i = 0; i < order.size(); i++)
						{
							int c = ColumnType.compareValues(keys.get(a)[i], keys.get(b)[i], block);
							if (c != 0)
								return order.get(i).isDescending() ? -c : c;
						}
						return 0;
					}
				});
				List<Object[]> sorted = new ArrayList<Object[]>();
				for (Integer p : positions)
					sorted.add(out.rows.get(p));
				out.rows.clear();
				out.rows.addAll(sorted);
			}
			int offset = query.getOffset() == null ? 0 : toInt(value(query.getOffset(), null));
			int limit = query.getLimit() == null ? -1 : toInt(value(query.getLimit(), null));
			int from = Math.min(offset, out.rows.size());
			int to = limit < 0 ? out.rows.size() : Math.min(out.rows.size(), from + limit);
			List<Object[]> page = new ArrayList<Object[]>(out.rows.subList(from, to));
			out.rows.clear();
			out.rows.addAll(page);
		}

		// The values a row sorts by: an output column (by position or name), else the expression in the row's frame.
		private Object[] orderKeys(RootNode query, Frame frame, Relation out, Object[] row) throws Exception
		{
			ExpressionList<OrderByItem> order = query.getOrderBy();
			Object[] keys = new Object[order.size()];
			for (int i = 0; i < keys.length; i++)
			{
				Expression2 e = order.get(i).getExpression();
				if (e instanceof Literal && ((Literal) e).getValue().isNumber())
				{
					keys[i] = row[toInt(((Literal) e).getValue().getObject()) - 1];
					continue;
				}
				if (e instanceof ColumnRef && ((ColumnRef) e).getPrefix() == null)
				{
					int at = out.indexOf(null, ((ColumnRef) e).getColumnName());
					if (at >= 0)
					{
						keys[i] = row[at];
						continue;
					}
				}
				keys[i] = value(e, frame);
			}
			return keys;
		}

		// ---------------------------------------------------------------- expressions

		/** The truth of a condition: TRUE, FALSE or UNKNOWN (a comparison with NULL). */
		ThreeValuedBoolean condition(Expression2 e, Frame frame) throws Exception
		{
			if (e instanceof OrCondition)
			{
				OrCondition c = (OrCondition) e;
				ThreeValuedBoolean l = condition(c.getLeft(), frame);
				ThreeValuedBoolean r = condition(c.getRight(), frame);
				return c.isAnd() ? ThreeValuedBoolean.logicalAnd(l, r) : ThreeValuedBoolean.logicalOr(l, r);
			}
			if (e instanceof Comparison)
				return compare((Comparison) e, frame);
			if (e instanceof FunctionCall && !(e instanceof BinaryExpression))
			{
				FunctionCall f = (FunctionCall) e;
				switch (f.getForm())
				{
					case PREFIX:
						if ("NOT".equalsIgnoreCase(f.getName()))
							return not(condition(f.getArguments().get(0), frame));
						break;
					case BETWEEN:
					case NOT_BETWEEN:
					{
						Object v = value(f.getArguments().get(0), frame);
						Object low = value(f.getArguments().get(1), frame);
						Object high = value(f.getArguments().get(2), frame);
						ThreeValuedBoolean in = ThreeValuedBoolean.logicalAnd(compare(v, low, FilterOperator.BIGGER_EQUAL),
								compare(v, high, FilterOperator.SMALLER_EQUAL));
						return f.getForm() == FunctionCall.Form.BETWEEN ? in : not(in);
					}
					case EXISTS:
						return subquery(((WrappedExpression) f.getArguments().get(0)).getExpression()).rows.isEmpty()
								? ThreeValuedBoolean.FALSE : ThreeValuedBoolean.TRUE;
					default:
						break;
				}
			}
			return truth(value(e, frame));
		}

		private ThreeValuedBoolean compare(Comparison c, Frame frame) throws Exception
		{
			Object left = value(c.getLeft(), frame);
			switch (c.getOperator())
			{
				case IS:
				case IS_NOT:
				{
					Literal l = (Literal) c.getRight();
					boolean is = l.isNullLiteral() ? left == null : truth(left) == truth(l.getValue().getObject());
					return is == (c.getOperator() == FilterOperator.IS) ? ThreeValuedBoolean.TRUE : ThreeValuedBoolean.FALSE;
				}
				case DISTINCT_FROM:
				case NOT_DISTINCT_FROM:
				{
					boolean same = ColumnType.compareValues(left, value(c.getRight(), frame), block) == 0;
					return same == (c.getOperator() == FilterOperator.NOT_DISTINCT_FROM) ? ThreeValuedBoolean.TRUE : ThreeValuedBoolean.FALSE;
				}
				case IN:
				case NOT_IN:
				{
					List<Object> set = new ArrayList<Object>();
					if (c.getRight() instanceof WrappedExpression)
					{
						for (Object[] row : subquery(((WrappedExpression) c.getRight()).getExpression()).rows)
							set.add(row.length == 0 ? null : row[0]);
					}
					else if (c.getRight() instanceof ArgumentList)
					{
						for (Expression2 item : ((ArgumentList) c.getRight()).getItems())
							set.add(value(item, frame));
					}
					else
						set.add(value(c.getRight(), frame));
					ThreeValuedBoolean in = ThreeValuedBoolean.FALSE;
					for (Object item : set)
						in = ThreeValuedBoolean.logicalOr(in, compare(left, item, FilterOperator.EQUAL));
					return c.getOperator() == FilterOperator.IN ? in : not(in);
				}
				case LIKE:
				{
					Object pattern = value(c.getRight(), frame);
					if (left == null || pattern == null)
						return ThreeValuedBoolean.UNKNOWN;
					return like(String.valueOf(left), String.valueOf(pattern)) ? ThreeValuedBoolean.TRUE : ThreeValuedBoolean.FALSE;
				}
				default:
					if (c.getOperator() == FilterOperator.EQUAL && c.getRight() instanceof FunctionCall
							&& AbstractNode.forName(((FunctionCall) c.getRight()).getName(), null, 0) != null)
						return inRange(left, (FunctionCall) c.getRight(), frame);
					return compare(left, value(c.getRight(), frame), c.getOperator());
			}
		}

		// col = TODAY(), LAST_N_DAYS(n), ...: the date range's bounds [first, second) hold the value.
		private ThreeValuedBoolean inRange(Object left, FunctionCall f, Frame frame) throws Exception
		{
			Object n = f.getArguments().isEmpty() ? null : value(f.getArguments().get(0), frame);
			AbstractNode range = AbstractNode.forName(f.getName(), block.getSettings(), n == null ? 0 : toInt(n));
			Object v = DateValueConverter.toDateTime(left, null);
			return ThreeValuedBoolean.logicalAnd(compare(v, range.getFirstOperand().getValue().getObject(), FilterOperator.BIGGER_EQUAL),
					compare(v, range.getSecondOperand().getValue().getObject(), FilterOperator.SMALLER));
		}

		// A comparison of two values: UNKNOWN when either is NULL.
		private ThreeValuedBoolean compare(Object left, Object right, FilterOperator op) throws Exception
		{
			if (left == null || right == null)
				return ThreeValuedBoolean.UNKNOWN;
			int c = ColumnType.compareValues(left, right, block);
			boolean result;
			switch (op)
			{
				case EQUAL: result = c == 0; break;
				case NOT_EQUAL: result = c != 0; break;
				case BIGGER: result = c > 0; break;
				case BIGGER_EQUAL: result = c >= 0; break;
				case SMALLER: result = c < 0; break;
				case SMALLER_EQUAL: result = c <= 0; break;
				default:
					throw ErrorBuilder.create(ErrorCategory.STMT, "The operator {0} is not evaluated in the driver.", op);
			}
			return result ? ThreeValuedBoolean.TRUE : ThreeValuedBoolean.FALSE;
		}

		private boolean like(String text, String pattern)
		{
			StringBuilder regex = new StringBuilder();
			for (char ch : pattern.toCharArray())
			{
				if (ch == '%')
					regex.append(".*");
				else if (ch == '_')
					regex.append('.');
				else
					regex.append(Pattern.quote(String.valueOf(ch)));
			}
			int flags = Pattern.DOTALL | (block.isCaseInsensitive() ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
			return Pattern.compile(regex.toString(), flags).matcher(text).matches();
		}

		/** The value of an expression in a row (or a group, whose aggregates it computes). */
		Object value(Expression2 e, Frame frame) throws Exception
		{
			if (e == null)
				return null;
			if (e instanceof Literal)
			{
				Literal l = (Literal) e;
				if (l.isParameter())
				{
					String name = l.getParameterName();
					Parameter p = name != null && !"?".equals(name) ? block.getParameter(name) : null;
					if (p == null && args != null && l.getParameterIndex() < args.size())
						p = args.get(l.getParameterIndex());
					return p == null ? null : p.getValue();
				}
				return l.getValue().getObject();
			}
			if (e instanceof ColumnRef)
			{
				ColumnRef c = (ColumnRef) e;
				int at = frame == null ? -1 : frame.relation.indexOf(c.getPrefix(), c.getColumnName());
				if (at < 0)
					throw ErrorBuilder.create(ErrorCategory.STMT, "The column {0} is not known.", c.toSql());
				return frame.row == null ? null : frame.row[at];
			}
			if (e instanceof WrappedExpression)
			{
				Relation r = subquery(((WrappedExpression) e).getExpression());
				return r.rows.isEmpty() || r.size() == 0 ? null : r.rows.get(0)[0];
			}
			if (e instanceof Comparison || e instanceof OrCondition)
				return bool(condition(e, frame));
			if (e instanceof BinaryExpression)
			{
				BinaryExpression b = (BinaryExpression) e;
				return arithmetic(b.getOperator(), value(b.getLeft(), frame), value(b.getRight(), frame));
			}
			if (e instanceof FunctionCall)
				return call((FunctionCall) e, frame);
			throw ErrorBuilder.create(ErrorCategory.STMT, "The expression {0} is not evaluated in the driver.", e.toSql());
		}

		private Object call(FunctionCall f, Frame frame) throws Exception
		{
			ExpressionList<Expression2> args = f.getArguments();
			switch (f.getForm())
			{
				case PREFIX:
					if ("NOT".equalsIgnoreCase(f.getName()))
						return bool(condition(f, frame));
					Object operand = value(args.get(0), frame);
					if (operand == null || "+".equals(f.getName()))
						return operand;
					return decimal(operand).negate();
				case BETWEEN:
				case NOT_BETWEEN:
				case EXISTS:
					return bool(condition(f, frame));
				case CASE:
				{
					int i = 0;
					Object operandValue = f.hasCaseOperand() ? value(args.get(i++), frame) : null;
					int end = args.size() - (f.hasCaseElse() ? 1 : 0);
					for (; i + 1 < end; i += 2)
					{
						boolean hit = f.hasCaseOperand()
								? compare(operandValue, value(args.get(i), frame), FilterOperator.EQUAL) == ThreeValuedBoolean.TRUE
								: condition(args.get(i), frame) == ThreeValuedBoolean.TRUE;
						if (hit)
							return value(args.get(i + 1), frame);
					}
					return f.hasCaseElse() ? value(args.get(args.size() - 1), frame) : null;
				}
				case CAST:
					return cast(value(args.get(0), frame), f.getCastType());
				default:
					break;
			}
			String name = f.getName().toUpperCase(Locale.ROOT);
			if (frame != null && frame.group != null && AggregateUtil.isAggregate(name) && f.getOver() == null)
				return aggregate(f, name, frame);
			Object[] values = new Object[args.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = value(args.get(i), frame);
			FunctionDef def = FunctionRegistry.find(name);
			if (def != null && !def.isAggregate())
				return def.evaluate(block, values);
			switch (name)
			{
				case "UPPER":
					return values[0] == null ? null : String.valueOf(values[0]).toUpperCase();
				case "LOWER":
					return values[0] == null ? null : String.valueOf(values[0]).toLowerCase();
				case "LENGTH":
					return values[0] == null ? null : (Object) Long.valueOf(String.valueOf(values[0]).length());
				case "ABS":
					return values[0] == null ? null : decimal(values[0]).abs();
				case "CONCAT":
				{
					StringBuilder sb = new StringBuilder();
					for (Object v : values)
					{
						if (v == null)
							return null;
						sb.append(block.getFormatter(false).format(v));
					}
					return sb.toString();
				}
				case "COALESCE":
				case "IFNULL":
					for (Object v : values)
					{
						if (v != null)
							return v;
					}
					return null;
				default:
					throw ErrorBuilder.create(ErrorCategory.STMT, "The function {0} is not evaluated in the driver.", f.getName());
			}
		}

		// COUNT, SUM, AVG, MIN and MAX over the rows of the group.
		private Object aggregate(FunctionCall f, String name, Frame frame) throws Exception
		{
			Expression2 argument = f.getArguments().isEmpty() ? null : f.getArguments().get(0);
			boolean star = argument == null || argument instanceof ConstantExpr;
			List<Object> values = new ArrayList<Object>();
			for (Object[] row : frame.group)
			{
				Object v = star ? Boolean.TRUE : value(argument, new Frame(frame.relation, row, null));
				if (v != null)
					values.add(v);
			}
			if (f.isDistinct())
				distinctValues(values);
			switch (name)
			{
				case "COUNT":
				case "COUNT_BIG":
					return Long.valueOf(values.size());
				case "SUM":
				case "AVG":
				{
					if (values.isEmpty())
						return null;
					BigDecimal sum = BigDecimal.ZERO;
					for (Object v : values)
						sum = sum.add(decimal(v));
					return "SUM".equals(name) ? sum : sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
				}
				case "MIN":
				case "MAX":
				{
					Object best = null;
					for (Object v : values)
					{
						int c = best == null ? 0 : ColumnType.compareValues(v, best, block);
						if (best == null || ("MIN".equals(name) ? c < 0 : c > 0))
							best = v;
					}
					return best;
				}
				default:
					throw ErrorBuilder.create(ErrorCategory.STMT, "The aggregate {0} is not evaluated in the driver.", f.getName());
			}
		}

		private Object arithmetic(BinaryOperator op, Object left, Object right) throws Exception
		{
			if (left == null || right == null)
				return null;
			if (op == BinaryOperator.CONCAT)
				return block.getFormatter(false).format(left) + block.getFormatter(false).format(right);
			BigDecimal l = decimal(left), r = decimal(right);
			switch (op)
			{
				case PLUS: return l.add(r);
				case MINUS: return l.subtract(r);
				case MULTIPLY: return l.multiply(r);
				case DIVIDE:
					if (r.signum() == 0)
						throw ErrorBuilder.create(ErrorCategory.STMT, "Division by zero.");
					return l.divide(r, MathContext.DECIMAL64);
				case MODULUS: return l.remainder(r);
				default:
					throw ErrorBuilder.create(ErrorCategory.STMT, "The operator {0} is not evaluated in the driver.", op.getSymbol());
			}
		}

		private Object cast(Object value, String type) throws Exception
		{
			if (value == null || type == null)
				return value;
			String t = type.toUpperCase(Locale.ROOT);
			if (t.startsWith("STRING") || t.startsWith("VARCHAR") || t.startsWith("CHAR"))
				return block.getFormatter(false).format(value);
			if (t.startsWith("INT") || t.equals("BIGINT") || t.equals("SMALLINT"))
				return Long.valueOf(decimal(value).setScale(0, java.math.RoundingMode.HALF_UP).longValue());
			if (t.startsWith("FLOAT") || t.equals("DOUBLE") || t.equals("REAL"))
				return Double.valueOf(decimal(value).doubleValue());
			if (t.startsWith("NUMERIC") || t.startsWith("DECIMAL") || t.startsWith("BIGNUMERIC"))
				return decimal(value);
			if (t.startsWith("BOOL"))
				return bool(truth(value));
			return value;
		}

		private BigDecimal decimal(Object value) throws Exception
		{
			if (value instanceof BigDecimal)
				return (BigDecimal) value;
			if (value instanceof Double || value instanceof Float)
				return BigDecimal.valueOf(((Number) value).doubleValue());
			if (value instanceof Boolean)
				return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
			try
			{
				return new BigDecimal(String.valueOf(value).trim());
			}
			catch (NumberFormatException e)
			{
				throw ErrorBuilder.create(ErrorCategory.STMT, "The value {0} is not a number.", value);
			}
		}

		// ---------------------------------------------------------------- rows

		private Comparator<Object[]> rowComparator()
		{
			return new Comparator<Object[]>()
			{
				public int compare(Object[] a, Object[] b)
				{
					for (int i = 0; i < Math.min(a.length, b.length); i++)
					{
						int c = ColumnType.compareValues(a[i], b[i], block);
						if (c != 0)
							return c;
					}
					return a.length - b.length;
				}
			};
		}

		private boolean contains(List<Object[]> rows, Object[] row)
		{
			Comparator<Object[]> cmp = rowComparator();
			for (Object[] r : rows)
			{
				if (cmp.compare(r, row) == 0)
					return true;
			}
			return false;
		}

		// Keeps the first of equal rows (and its sort keys).
		private void distinct(List<Object[]> rows, List<Object[]> keys)
		{
			TreeMap<Object[], Boolean> seen = new TreeMap<Object[], Boolean>(rowComparator());
			for (int i = 0; i < rows.size(); i++)
			{
				if (seen.put(rows.get(i), Boolean.TRUE) != null)
				{
					rows.remove(i);
					if (keys != null)
						keys.remove(i);
					i--;
				}
			}
		}

		private void distinctValues(List<Object> values)
		{
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Object v : values)
				rows.add(new Object[] { v });
			distinct(rows, null);
			values.clear();
			for (Object[] r : rows)
				values.add(r[0]);
		}
	}

	// The conditions joined by AND at the top of a WHERE clause.
	private static void conjuncts(Expression2 where, List<Expression2> into)
	{
		if (where instanceof OrCondition && ((OrCondition) where).isAnd())
		{
			conjuncts(((OrCondition) where).getLeft(), into);
			conjuncts(((OrCondition) where).getRight(), into);
		}
		else if (where != null)
			into.add(where);
	}

	/**
	 * A condition BigQuery can evaluate while reading that table: it names columns of that table alone
	 * (any column when the query reads one table) and has no subquery and no function of the driver.
	 */
	boolean onTableAlone(Expression2 condition, ConnectionHandle2 table, final int tableCount) throws Exception
	{
		final String name = table.getName();
		final String alias = table.hasAlias() ? table.getAlias() : null;
		final boolean[] alone = { true };
		final boolean[] columns = { false };
		new ExpressionRewriter3()
		{
			@Override
			protected BaseExpression rewriteNode(BaseExpression e) throws Exception
			{
				if (e instanceof ColumnRef)
				{
					columns[0] = true;
					String prefix = ((ColumnRef) e).getPrefix();
					if (prefix == null ? tableCount > 1 : !(prefix.equalsIgnoreCase(name) || prefix.equalsIgnoreCase(alias)))
						alone[0] = false;
				}
				else if (e instanceof FunctionCall && ((FunctionCall) e).getForm() == FunctionCall.Form.CALL
						&& (isDriverFunction(((FunctionCall) e).getName(), settings) || AggregateUtil.isAggregate(((FunctionCall) e).getName())))
					alone[0] = false;
				return super.rewriteNode(e);
			}
		}.scan(wrap(condition));
		return alone[0] && columns[0] && !hasSubquery(condition);
	}

	private static boolean hasSubquery(Expression2 e)
	{
		if (e instanceof WrappedExpression)
			return true;
		if (e instanceof OrCondition)
			return hasSubquery(((OrCondition) e).getLeft()) || hasSubquery(((OrCondition) e).getRight());
		if (e instanceof Comparison)
			return hasSubquery(((Comparison) e).getLeft()) || hasSubquery(((Comparison) e).getRight());
		if (e instanceof FunctionCall)
		{
			if (((FunctionCall) e).getForm() == FunctionCall.Form.EXISTS)
				return true;
			for (Expression2 a : ((FunctionCall) e).getArguments())
			{
				if (hasSubquery(a))
					return true;
			}
		}
		return false;
	}

	// A query whose WHERE clause is the condition, so that the condition's expressions can be scanned.
	private static Command2 wrap(Expression2 condition)
	{
		SelectFilter select = new SelectFilter(null);
		select.setWhere(condition);
		return select;
	}

	// A joined row: the left values then the right ones (NULLs for a side that is missing).
	private static Object[] concat(Object[] left, Object[] right, int leftSize, int rightSize)
	{
		Object[] row = new Object[leftSize + rightSize];
		if (left != null)
			System.arraycopy(left, 0, row, 0, leftSize);
		if (right != null)
			System.arraycopy(right, 0, row, leftSize, rightSize);
		return row;
	}

	private static ThreeValuedBoolean truth(Object value)
	{
		if (value == null)
			return ThreeValuedBoolean.UNKNOWN;
		if (value instanceof ThreeValuedBoolean)
			return (ThreeValuedBoolean) value;
		if (value instanceof Boolean)
			return ((Boolean) value) ? ThreeValuedBoolean.TRUE : ThreeValuedBoolean.FALSE;
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0 ? ThreeValuedBoolean.TRUE : ThreeValuedBoolean.FALSE;
		return StringUtil.toBoolean(String.valueOf(value), false) ? ThreeValuedBoolean.TRUE : ThreeValuedBoolean.FALSE;
	}

	private static ThreeValuedBoolean not(ThreeValuedBoolean value)
	{
		return value == ThreeValuedBoolean.TRUE ? ThreeValuedBoolean.FALSE
				: value == ThreeValuedBoolean.FALSE ? ThreeValuedBoolean.TRUE : ThreeValuedBoolean.UNKNOWN;
	}

	private static Boolean bool(ThreeValuedBoolean value)
	{
		return value == ThreeValuedBoolean.UNKNOWN ? null : Boolean.valueOf(value == ThreeValuedBoolean.TRUE);
	}

	private static int toInt(Object value)
	{
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
	}

	// The connection's settings as the functions evaluated in the driver read them.
	private DateContext dateContext()
	{
		return new DateContext()
		{
			public String getProperty(String name)
			{
				return settings == null ? null : settings.quoteIdentifier(name);
			}

			public boolean getBoolean(String name, boolean defaultValue)
			{
				return StringUtil.toBoolean(getProperty(name), defaultValue);
			}

			public String getCatalog()
			{
				return getProperty("ProjectId");
			}

			public String getSchema()
			{
				return getProperty("DatasetId");
			}

			public DateValueConverter getDateConverter()
			{
				return new DateValueConverter();
			}
		};
	}
}
