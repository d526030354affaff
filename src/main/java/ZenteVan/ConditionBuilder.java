package ZenteVan;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Helpers over the conditions and tables of statements. */
public final class ConditionBuilder
{
	/** Functions that read the session rather than a table. */
	private static final Set<String> SYSTEM_FUNCTIONS = new HashSet<String>(Arrays.asList(
		"DATABASE", "SCHEMA", "USER", "CURRENT_USER", "SESSION_USER", "SYSTEM_USER", "VERSION",
		"CONNECTION_ID", "LAST_INSERT_ID", "SCOPE_IDENTITY", "@@IDENTITY"));

	private ConditionBuilder()
	{
	}

	/** The conditions joined by the operator, left to right; null when there are none. */
	public static Expression combine(List<? extends Expression2> conditions, LogicalOperator operator)
	{
		Expression result = null;
		for (Expression2 condition : conditions)
		{
			if (condition == null) continue;
			Expression next = condition instanceof Expression ? (Expression) condition : new ParenExpr(condition);
			result = result == null ? next : new OrCondition(result, operator, next);
		}
		return result;
	}

	/** Adds to matches the items the measurer gives 0. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends Marker3> void collectMatches(List<T> items, List<? super T> matches, Measurer measurer)
	{
		for (T item : items)
		{
			if (measurer.measure(item) == 0) matches.add(item);
		}
	}

	/** The tables a statement reads: its FROM entries and the tables joined to them, in order. */
	public static ExpressionList<ConnectionHandle2> getTables(Command2 command)
	{
		return collectTables(command, null);
	}

	/** The tables a statement reads, each rewritten by the rule where it applies to the table's kind. */
	public static ExpressionList<ConnectionHandle2> collectTables(Command2 command, ExpressionRule rule)
	{
		ExpressionList<ConnectionHandle2> tables = new ExpressionList<ConnectionHandle2>();
		if (command instanceof SchemaRefNode)
		{
			tables.addAll(collectTables(((SchemaRefNode) command).getLeft(), rule));
			tables.addAll(collectTables(((SchemaRefNode) command).getRight(), rule));
		}
		else if (command instanceof RootNode)
		{
			for (ConnectionHandle2 from : ((RootNode) command).getTables()) addTables(tables, from, rule);
		}
		else if (command != null && command.getTable() != null)
		{
			addTables(tables, command.getTable(), rule);
		}
		return tables;
	}

	private static void addTables(ExpressionList<ConnectionHandle2> tables, ConnectionHandle2 from, ExpressionRule rule)
	{
		for (ConnectionHandle2 table : from.getJoinedTables())
		{
			ExpressionKind kind = ExpressionKind.of(table);
			if (rule != null && rule.isApplicable(table, kind) && rule.isMatch(table, kind))
			{
				tables.add(rule.applyRule(table, kind));
			}
			else
			{
				tables.add(table);
			}
		}
	}

	/** True for a plain named table: no derived table, function, nested join or join. */
	public static boolean isSimpleSource(ConnectionHandle2 table)
	{
		return table != null && isSimpleTable(table) && !table.hasJoin();
	}

	/** True for a named table (no derived table, table function or nested join). */
	public static boolean isSimpleTable(ConnectionHandle2 table)
	{
		return table != null && ExpressionKind.of(table) == ExpressionKind.SimpleTable;
	}

	/** True for the names of the driver's temporary tables (name#TEMP). */
	public static boolean isTempTable(String name)
	{
		return name != null && name.toUpperCase(Locale.ROOT).endsWith("#TEMP");
	}

	public static boolean isTempTable(ConnectionHandle2 table)
	{
		return table != null && isTempTable(table.getName());
	}

	/** True for the table names that stand in for a query without FROM. */
	public static boolean isPseudoTable(String name)
	{
		return "#DUMMY".equalsIgnoreCase(name) || "NO_TABLE_QUERY_TABLE".equalsIgnoreCase(name);
	}

	/** True for the driver's system tables (sys_*). */
	public static boolean isSystemName(String name)
	{
		return name != null && name.toLowerCase(Locale.ROOT).startsWith("sys_");
	}

	/** True for a session variable (@@name). */
	public static boolean isSystemVariable(String name)
	{
		return name != null && name.startsWith("@@");
	}

	/** True for the functions that read the session rather than a table. */
	public static boolean isSystemFunction(String name)
	{
		return name != null && SYSTEM_FUNCTIONS.contains(name.toUpperCase(Locale.ROOT));
	}

	/** True for the functions a grouped select list keeps whole: the aggregates. */
	public static boolean isPreservedFunction(String name)
	{
		return name != null && new FunctionCall(name, null).isAggregate();
	}

	/** True when every column the expression names is qualified by its table. */
	public static boolean hasTableMetadata(Expression2 e)
	{
		if (e instanceof ColumnRef) return ((ColumnRef) e).getTable() != null;
		if (e instanceof ConstantExpr) return ((ConstantExpr) e).getTable() != null;
		for (Expression2 child : ExpressionUtil.children(e))
		{
			if (!hasTableMetadata(child)) return false;
		}
		return true;
	}

	/** Whether a criteria needs no row to be evaluated (a constant). */
	public static boolean isEvaluable(Expression2 criteria, boolean caseSensitive)
	{
		return criteria != null && criteria.isConstant();
	}

	/** The value of a criteria that needs no row (see isEvaluable). */
	public static LiteralValue evaluate(Expression2 criteria, boolean caseSensitive)
	{
		return criteria.getValue();
	}
}
