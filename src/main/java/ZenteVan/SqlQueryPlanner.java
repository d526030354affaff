/*
 * Sorts the parse-tree nodes listed by a QueryDescriptor into per-clause lists keyed by
 * QueryClause and answers whether WHERE, ORDER BY, LIMIT and OFFSET can be pushed to a data
 * source. populate must run first: it fills clauses, pagingMode and bindingsMap, places each node
 * through classify and nestingOf, and lowers stage to the earliest clause present in enum order.
 * The can-push methods compare clauses against stage through permissionFor and canPushPaging.
 * buildResult then offers the query to a fixed series of resolvers and returns the first row
 * cursor produced, while time-span bindings feed the alias and binding lookups.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SqlQueryPlanner
{
	/**
	 * Result of nestingOf: whether a node occurs inside an expression, and Aggregated when it does
	 * so under an aggregate function call.
	 */
	public static enum NestingKind
	{
		NotNested,
		Nested,
		Aggregated
	}

	/**
	 * Answer from permissionFor for pushing one clause, given the current stage.
	 */
	public static enum Permission
	{
		Forbidden,
		AllowedPartially,
		Allowed
	}

	private Command2 query;
	private ResultReader reader;
	private NodeEvent options;
	private DateContext config;
	private final ResultListener2 context;
	/**
	 * A key with an empty list still counts toward stage, while an absent key makes getClauses
	 * return null.
	 */
	private Hashtable<QueryClause, List<Object>> clauses = new Hashtable<QueryClause, List<Object>>();
	/**
	 * Earliest clause by enum order seen so far; starts at Full and updateStage only ever lowers
	 * it.
	 */
	private QueryClause stage = QueryClause.Full;
	/**
	 * True when the descriptor supplied its own clause map.
	 */
	private boolean hasPlan;
	/**
	 * Set by checkOrderBy when at least one leading ORDER BY item had no matching entry in the
	 * OrderBy clause list.
	 */
	private boolean orderMatches;
	private PagingMode pagingMode = PagingMode.None;
	private Hashtable<Object, Object> bindingsMap;
	/**
	 * Slicing bindings keyed by keyFor(table, ""), filled by registerBindings.
	 */
	private Hashtable<String, TimeSpanSlicing> bindingsByKey;
	/**
	 * Maps each table-qualified alias key to its partner, stored in both directions.
	 */
	private Hashtable<String, String> aliasPairs;
	/**
	 * Keys of the form keyFor(table, "&&&") for tables with a registered binding.
	 */
	private HashSet<String> keys;


	public SqlQueryPlanner(Command2 query, DateContext config, NodeEvent options, ResultListener2 context)
	{
		this.query = query;
		this.reader = new ResultReader(config, context);
		this.options = options;
		this.config = config;
		this.context = context;
	}


	/**
	 * Steps run in a fixed order: clauses are filled and classified before promotion, the select
	 * list is split before ORDER BY is compared, and stage is computed only after every key,
	 * including the Where marker, is present. Without a plan, paging None, or Partial with no
	 * items, forces a Where entry; otherwise an empty Offset list is added, which still takes part
	 * in stage.
	 */
	void populate(QueryDescriptor plannerIndex, boolean pushWhere) throws Exception
	{
		clauses = plannerIndex.getClauses();
		List<Object> items = plannerIndex.getItems();
		pagingMode = plannerIndex.getMode();
		bindingsMap = plannerIndex.getBindingMap();
		hasPlan = clauses != null;

		if (!hasPlan)
		{
			clauses = new Hashtable<QueryClause, List<Object>>();
			if (pagingMode == PagingMode.None)
				pushWhere = true;
			else if (pagingMode == PagingMode.Partial && items == null)
				pushWhere = true;
			else
				clauses.put(QueryClause.Offset, new ArrayList<Object>());
		}

		// The WHERE marker makes the Where key present, so stage and permissionFor take it into
		// account.
		if (pushWhere && !clauses.containsKey(QueryClause.Where))
		{
			List<Object> clause = new ArrayList<Object>();
			clause.add(ClauseMarkers.WHERE);
			clauses.put(QueryClause.Where, clause);
		}

		categorizeList(items);
		if (hasPlan)
		{
			// Entries already in the descriptor's lists may also belong to an earlier clause;
			// promoteClauses adds them there as well.
			promoteClauses(QueryClause.SelectListItem);
			promoteClauses(QueryClause.Having);
		}

		ExpressionList<BaseExpression> selectList = query.getSelectList();
		splitSelectList(selectList);
		checkOrderBy();
		updateStage();
		registerBindings();
	}


	/**
	 * A null list leaves clauses unchanged.
	 */
	private void categorizeList(List<Object> headers)
	{
		if (headers == null)
			return;

		for (Object header : headers)
		{
			QueryClause target = classify(header);
			addClause(header, target);
		}
	}


	/**
	 * Moves ParameterExpression entries from SelectListItem into NoTableSelectListItem and keeps
	 * the rest in their order.
	 */
	private void splitSelectList(ExpressionList<BaseExpression> selectList)
	{
		List<Object> columns = clauses.get(QueryClause.SelectListItem);
		if (columns == null)
			return;

		List<Object> filtered = new ArrayList<Object>();
		for (Object node : columns)
		{
			if (node instanceof ParameterExpression)
			{
				addClause(node, QueryClause.NoTableSelectListItem);
			}
			else
				filtered.add(node);
		}

		clauses.put(QueryClause.SelectListItem, filtered);
	}


	/**
	 * Walks ORDER BY items in order. Until one matches, each item is counted and compared with
	 * every OrderBy entry; a match is the item itself, its expression, or an entry nested in that
	 * expression. The first match takes that item back off the count and adds it to the list
	 * unless it was the entry itself; every later item is added. Example: ORDER BY a, b with only
	 * b's expression listed gives total 2-1=1, so orderMatches is true; if a matched first, total
	 * is 0.
	 */
	private void checkOrderBy()
	{
		if (!(query instanceof SelectFilter))
			return;

		ExpressionList<OrderByItem> orderBy = ((SelectFilter)query).getOrderBy();
		if (orderBy == null || orderBy.size() == 0)
			return;

		List<Object> orderByClauses = getClauses(QueryClause.OrderBy);
		if (orderByClauses == null || orderByClauses.size() == 0)
			return;

		boolean allOrdered = true;
		int total = 0;
		for (OrderByItem item : orderBy)
		{
			if (allOrdered)
			{
				total++;
				Expression2 expression = item.getExpression();
				for (Object element : orderByClauses)
				{
					if (item != element && expression != element)
					{
						if (nestingOf(expression, element) == NestingKind.NotNested)
							continue;
					}

					allOrdered = false;
					// The break right after this add stops the loop over the same list this call
					// has just grown.
					if (item != element)
						addClause(item, QueryClause.OrderBy);

					total--;
					break;
				}
			}
			else
				addClause(item, QueryClause.OrderBy);
		}

		orderMatches = total > 0;
	}


	/**
	 * Creates the list for a clause on first use and appends, keeping duplicates.
	 */
	public void addClause(Object node, QueryClause target)
	{
		List<Object> list = getClauses(target);
		if (list == null)
		{
			list = new ArrayList<Object>();
			clauses.put(target, list);
		}

		list.add(node);
	}


	/**
	 * Takes the smallest key in enum order and lowers this.stage to it; with no keys stage stays
	 * as it was.
	 */
	private void updateStage()
	{
		QueryClause stage = QueryClause.Full;
		Set<QueryClause> keys = clauses.keySet();
		for (QueryClause key : keys)
		{
			if (stage.compareTo(key) > 0)
				stage = key;
		}

		if (this.stage.compareTo(stage) > 0)
			this.stage = stage;
	}


	/**
	 * Only table keys mapped to a TimeSpanSlicing with both start and end keys are used. Their
	 * start and end names become aliases of each other, the binding gets the table as its slicer,
	 * and the table is indexed for findBinding and hasNamedBinding.
	 */
	private void registerBindings()
	{
		if (bindingsMap == null)
			return;

		for (Object key : bindingsMap.keySet())
		{
			if (key instanceof ConnectionHandle2)
			{
				Object value = bindingsMap.get(key);
				if (!(value instanceof TimeSpanSlicing))
					continue;

				TimeSpanSlicing binding = (TimeSpanSlicing)value;
				if (StringUtil2.isEmpty(binding.getStartKey()) || StringUtil2.isEmpty(binding.getEndKey()))
					continue;

				ConnectionHandle2 table = (ConnectionHandle2)key;
				recordAlias(table, binding.getStartKey(), binding.getEndKey());
				binding.setSlicer(table);
				if (bindingsByKey == null)
					bindingsByKey = new Hashtable<String, TimeSpanSlicing>();

				bindingsByKey.put(keyFor(table, ""), binding);
				if (keys == null)
					keys = new HashSet<String>();

				keys.add(keyFor(table, "&&&"));
			}
		}
	}


	/**
	 * Checks run in precedence order and the first hit decides: markers by identity, then WHERE,
	 * the window, subquery kinds, joins, the select list, ORDER BY items, limit and offset by
	 * identity, ORDER BY expressions and GROUP BY. Example: a column used both in WHERE and in the
	 * select list is classified as Where. Where an aggregate wraps the node, Aggregated maps to
	 * Grouping.
	 */
	private QueryClause classify(Object target)
	{
		if (target == ClauseMarkers.WHERE)
			return QueryClause.Where;

		if (target == ClauseMarkers.GROUPING)
			return QueryClause.Grouping;

		NestingKind nested = nestingOf(query.getWhereClause(), target);
		if (nested != NestingKind.NotNested)
			return QueryClause.Where;

		if (query instanceof SelectFilter)
		{
			nested = nestingInOrderBy(((SelectFilter)query).getWindow(), target);
			if (nested != NestingKind.NotNested)
				return nested == NestingKind.Nested ? QueryClause.Having : QueryClause.Grouping;
		}

		if ((target instanceof WrappedExpression) || (target instanceof SubqueryExpression) ||
			(target instanceof QuantifiedComparison))
		{
			return QueryClause.SubSelect;
		}

		if (target instanceof TableRef)
			return QueryClause.Join;

		// Follows the join chain through each joined table's next join, checking each ON condition
		// for the node.
		TableRef joinedTable = query.getFrom().getJoin();
		while (joinedTable != null)
		{
			ConnectionHandle2 table = joinedTable.getTable();
			nested = nestingOf(joinedTable.getOn(), target);
			if (nested != NestingKind.NotNested)
				return QueryClause.Join;

			joinedTable = table.getJoin();
		}

		// A binary expression not found in WHERE, the window or a join condition is left
		// unclassified before the select list is checked.
		if (target instanceof BinaryExpression)
			return QueryClause.None;

		if (target instanceof Expression2)
		{
			ExpressionList<BaseExpression> expressions = query.getSelectList();
			for (Expression2 key : expressions)
			{
				nested = nestingOf(key, target);
				if (nested != NestingKind.NotNested)
					return nested == NestingKind.Nested ? QueryClause.SelectListItem : QueryClause.Grouping;
			}
		}

		if (target instanceof OrderByItem)
			return QueryClause.OrderBy;

		if (query instanceof SelectFilter)
		{
			if (((SelectFilter)query).getLimit() == target)
				return QueryClause.Limit;

			if (((SelectFilter)query).getOffset() == target)
				return QueryClause.Offset;

			nested = nestingInOrderBy(((SelectFilter)query).getOrderBy(), target);
			if (nested != NestingKind.NotNested)
				return nested == NestingKind.Nested ? QueryClause.OrderBy : QueryClause.Grouping;

			ExpressionList<Expression2> groupBy = ((SelectFilter)query).getGroupBy();
			if (groupBy != null)
			{
				for (Expression2 key : groupBy)
				{
					nested = nestingOf(key, target);
					if (nested != NestingKind.NotNested)
						return QueryClause.Grouping;
				}
			}
		}

		if (query instanceof SchemaRefNode)
		{
			if (((SchemaRefNode)query).getLimit() == target)
				return QueryClause.Limit;

			if (((SchemaRefNode)query).getOffset() == target)
				return QueryClause.Offset;

			nested = nestingInOrderBy(((SchemaRefNode)query).getOrderBy(), target);
			if (nested != NestingKind.NotNested)
				return nested == NestingKind.Nested ? QueryClause.OrderBy : QueryClause.Grouping;
		}

		return QueryClause.None;
	}


	/**
	 * Reclassifies each entry of source and adds it to the target list when target is earlier in
	 * enum order; the entry also stays in source.
	 */
	private void promoteClauses(QueryClause source)
	{
		List<Object> columns = clauses.get(source);
		if (columns == null)
			return;

		for (Object column : columns)
		{
			QueryClause target = classify(column);
			if (source.compareTo(target) > 0)
				addClause(column, target);
		}
	}


	/**
	 * Returns the first non-NotNested result among the items' expressions; a null list gives
	 * NotNested.
	 */
	private NestingKind nestingInOrderBy(ExpressionList<OrderByItem> headers, Object target)
	{
		if (headers != null)
		{
			for (OrderByItem header : headers)
			{
				Expression2 expression = header.getExpression();
				NestingKind nested = nestingOf(expression, target);
				if (nested != NestingKind.NotNested)
					return nested;
			}
		}

		return NestingKind.NotNested;
	}


	private PlanNode applyRule(AbstractResultPlanner planner, QueryPlan builder) throws Exception
	{
		return planner.plan(builder);
	}


	private void release(PlanNode node)
	{
	}


	/**
	 * A clause earlier than stage is Allowed. The clause equal to stage is AllowedPartially only
	 * when its list is non-empty and it is neither Limit nor Offset; otherwise, or when its list
	 * is missing, it is Forbidden. A later clause is Forbidden. Example: with stage Where and the
	 * Where list holding only the marker, Where gets AllowedPartially.
	 */
	private Permission permissionFor(QueryClause stage)
	{
		if (this.stage.compareTo(stage) == 0)
		{
			List<Object> list = getClauses(stage);
			if (list == null)
				return Permission.Forbidden;

			if (list.size() > 0 && stage != QueryClause.Limit && stage != QueryClause.Offset)
				return Permission.AllowedPartially;

			return Permission.Forbidden;
		}
		else if (this.stage.compareTo(stage) > 0)
			return Permission.Allowed;

		return Permission.Forbidden;
	}


	/**
	 * Only Offset and Limit qualify. Pushing is allowed outright when target is earlier than
	 * stage. Otherwise target must have no entries, stage must equal Where, and every Where entry
	 * must be either a WrappedExpression or an ArgumentList that is the right side of some
	 * Comparison mapped to a SlicingMode in bindingsMap.
	 */
	private boolean canPushPaging(QueryClause target)
	{
		if ((target != QueryClause.Offset) && (target != QueryClause.Limit))
			return false;

		if (stage.compareTo(target) > 0)
			return true;

		List<Object> list = getClauses(target);
		if (list != null && list.size() > 0)
			return false;

		if (stage.compareTo(QueryClause.Where) != 0)
			return false;

		list = getClauses(QueryClause.Where);
		if (list == null || list.size() == 0)
			return false;

		for (Object node : list)
		{
			if (node instanceof WrappedExpression)
				continue;

			if (!(node instanceof ArgumentList))
				return false;

			if (bindingsMap == null)
				return false;

			boolean ok = false;
			for (Object element : bindingsMap.keySet())
			{
				if (!(element instanceof Comparison))
					continue;

				Object value = bindingsMap.get(element);
				if (!(value instanceof SlicingMode))
					continue;

				if (((Comparison)element).getRight() == node)
				{
					ok = true;
					break;
				}
			}

			if (!ok)
				return false;
		}

		return true;
	}


	/**
	 * Suffix plus ## plus table name, lower-cased: suffix "" and table Orders give ##orders.
	 */
	private String keyFor(ConnectionHandle2 table, String suffix)
	{
		return (suffix + "##" + table.getName()).toLowerCase();
	}


	/**
	 * Names that are equal ignoring case are not recorded; otherwise each key maps to the other.
	 */
	private void recordAlias(ConnectionHandle2 table, String nickname1, String nickname2)
	{
		if (StringUtil2.equalsIgnoreCase(nickname1, nickname2))
			return;

		String key1 = keyFor(table, nickname1);
		String key2 = keyFor(table, nickname2);
		if (aliasPairs == null)
			aliasPairs = new Hashtable<String, String>();

		aliasPairs.put(key1, key2);
		aliasPairs.put(key2, key1);
	}


	/**
	 * Falls back to the options flag when the table has no registered binding.
	 */
	public boolean hasNamedBinding(ConnectionHandle2 table)
	{
		if (keys != null)
		{
			String key = keyFor(table, "&&&");
			if (keys.contains(key))
				return true;
		}

		return options.isEnabled();
	}


	/**
	 * Returns false whenever no alias was ever recorded, even for equal names. Otherwise equal
	 * names match, and different names match only when the table has a registered binding and the
	 * two keys were recorded as a pair in either direction.
	 */
	public boolean aliasMatches(ConnectionHandle2 table, String name1, String name2)
	{
		if (aliasPairs == null)
			return false;

		if (StringUtil2.equalsIgnoreCase(name1, name2))
			return true;

		if (keys == null)
			return false;

		String ruleKey = keyFor(table, "&&&");
		if (!keys.contains(ruleKey))
			return false;

		String key1 = keyFor(table, name1);
		String key2 = keyFor(table, name2);
		if (aliasPairs.containsKey(key1) && StringUtil2.equalsIgnoreCase(aliasPairs.get(key1), key2))
			return true;

		if (aliasPairs.containsKey(key2) && StringUtil2.equalsIgnoreCase(aliasPairs.get(key2), key1))
			return true;

		return false;
	}


	/**
	 * Recursive identity search for node inside target. Reaching the node itself yields Aggregated
	 * if it is an aggregate function call, else Nested. A hit inside an aggregate call's arguments
	 * becomes Aggregated: column c inside F(c + 1), where F passes AggregateUtil.isAggregate,
	 * gives Nested from the binary expression, raised to Aggregated by F. A WrappedExpression
	 * matches only its direct inner expression, and other expression types give NotNested.
	 */
	public static NestingKind nestingOf(Expression2 target, Object node)
	{
		if (target == null)
			return NestingKind.NotNested;

		if (node == target)
		{
			boolean aggregated = (node instanceof FunctionCall) && AggregateUtil.isAggregate(((FunctionCall)node).getName());
			return aggregated ? NestingKind.Aggregated : NestingKind.Nested;
		}

		if (target instanceof OrCondition)
		{
			Expression2 expression = ((OrCondition)target).getLeft();
			NestingKind nested = nestingOf(expression, node);
			if (nested != NestingKind.NotNested)
				return nested;

			expression = ((OrCondition)target).getRight();
			nested = nestingOf(expression, node);
			if (nested != NestingKind.NotNested)
				return nested;
		}

		else if (target instanceof Comparison)
		{
			Expression2 expression = ((Comparison)target).getLeft();
			NestingKind nested = nestingOf(expression, node);
			if (nested != NestingKind.NotNested)
				return nested;

			expression = ((Comparison)target).getRight();
			nested = nestingOf(expression, node);
			if (nested != NestingKind.NotNested)
				return nested;
		}
		else if (target instanceof ParenExpr)
		{
			Expression2 expression = ((ParenExpr)target).getInner();
			NestingKind nested = nestingOf(expression, node);
			if (nested != NestingKind.NotNested)
				return nested;
		}
		else if ((target instanceof WrappedExpression) && ((WrappedExpression)target).getExpression() == node)
		{
			return NestingKind.Nested;
		}
		else if (target instanceof FunctionCall)
		{
			boolean aggregated = AggregateUtil.isAggregate(((FunctionCall)target).getName());
			Iterator<Expression2> iterator = ((FunctionCall)target).getArguments().iterator();
			while (iterator.hasNext())
			{
				Expression2 expression = iterator.next();
				NestingKind nested = nestingOf(expression, node);
				if (nested != NestingKind.NotNested)
					return aggregated ? NestingKind.Aggregated : nested;
			}
		}
		else if (target instanceof BinaryExpression)
		{
			Expression2 expression = ((BinaryExpression)target).getLeft();
			NestingKind nested = nestingOf(expression, node);
			if (nested != NestingKind.NotNested)
				return nested;

			nested = nestingOf(((BinaryExpression)target).getRight(), node);
			if (nested != NestingKind.NotNested)
				return nested;
		}

		return NestingKind.NotNested;
	}


	public boolean isInitialized()
	{
		return hasPlan;
	}


	/**
	 * Without a plan, a limit can be pushed only at position 0 or below, under Partial paging, and
	 * when no Limit entry exists; with a plan canPushPaging decides.
	 */
	public boolean canPushLimitAt(int pos)
	{
		if (!hasPlan)
		{
			List<Object> list = getClauses(QueryClause.Limit);
			if (list != null && list.size() != 0)
				return false;

			return pagingMode == PagingMode.Partial && pos <= 0;
		}

		return canPushPaging(QueryClause.Limit);
	}


	/**
	 * Offset is never pushed without a descriptor plan.
	 */
	public boolean canPushOffset()
	{
		if (!hasPlan)
			return false;

		return canPushPaging(QueryClause.Offset);
	}


	/**
	 * Existing OrderBy entries are accepted only in strict mode with orderMatches set, and any
	 * Grouping, Having or Join entry blocks pushing. In that strict case a DISTINCT query needs a
	 * non-external temporary source whose name starts with the fixed prefix. With a plan that is
	 * enough. Without one the query must be a plain SELECT with ORDER BY and no DISTINCT, window
	 * or GROUP BY, and its LIMIT or OFFSET must also appear in the matching clause list.
	 */
	public boolean canPushOrderBy(boolean strict)
	{
		if (config.getBoolean("DisablePushingOrderBy", false))
			return false;

		if (permissionFor(QueryClause.OrderBy) == Permission.Allowed)
			return true;

		if (pagingMode == PagingMode.None)
			return false;

		if (permissionFor(QueryClause.Where) == Permission.Forbidden)
			return false;

		List<Object> clausesList = getClauses(QueryClause.OrderBy);
		if (clausesList != null && clausesList.size() > 0)
		{
			if (!strict || !orderMatches)
				return false;
		}

		clausesList = getClauses(QueryClause.Grouping);
		if (clausesList != null && clausesList.size() > 0)
			return false;

		clausesList = getClauses(QueryClause.Having);
		if (clausesList != null && clausesList.size() > 0)
			return false;

		clausesList = getClauses(QueryClause.Join);
		if (clausesList != null && clausesList.size() > 0)
			return false;

		if (strict && orderMatches)
		{
			if (query.isDistinct())
			{
				boolean tempSource = query.getFrom().isTempTable() && !query.getFrom().isExternal() &&
					query.getFrom().getName().startsWith("mj1234567890");

				if (!tempSource)
					return false;
			}
		}

		if (hasPlan)
			return true;

		if (!(query instanceof SelectFilter))
			return false;

		SelectFilter selectQuery = ((SelectFilter)query);
		if (selectQuery.isDistinct())
			return false;

		if (selectQuery.getWindow() != null)
			return false;

		ExpressionList<Expression2> groupBy = selectQuery.getGroupBy();
		if (groupBy != null && groupBy.size() > 0)
			return false;

		ExpressionList<OrderByItem> orderBy = selectQuery.getOrderBy();
		if (orderBy == null || orderBy.size() == 0)
			return false;

		if (selectQuery.getLimit() != null)
		{
			clausesList = getClauses(QueryClause.Limit);
			if (clausesList != null && clausesList.size() > 0)
				return true;
		}

		if (selectQuery.getOffset() != null)
		{
			clausesList = getClauses(QueryClause.Offset);
			if (clausesList != null && clausesList.size() > 0)
				return true;
		}

		return false;
	}


	public boolean canPushWhere()
	{
		return permissionFor(QueryClause.Where) != Permission.Forbidden;
	}


	/**
	 * Returns null rather than an empty list when the clause has no key, so callers check for
	 * both.
	 */
	public List<Object> getClauses(QueryClause key)
	{
		if (clauses.containsKey(key))
			return clauses.get(key);

		return null;
	}


	public PagingMode getPagingMode()
	{
		return pagingMode;
	}


	public Command2 getQuery()
	{
		return query;
	}


	public QueryClause getStage()
	{
		return stage;
	}


	/**
	 * Offers the plan builder to the resolvers in a fixed order: the delegating resolver over this
	 * planner, then the column, table, view and function resolvers, then, with a plan and an
	 * indexed root command, the wildcard or batch resolver. The first non-null node supplies the
	 * cursor. Failing that, a mock statement is tried only when there is a plan or stage is
	 * NoTableSelectListItem; otherwise null is returned. The config parameter, not the field,
	 * picks the resolver set.
	 */
	public RowCursor buildResult(QueryContext2 context, int flags, QueryPlan builder, DateContext config)
		throws Exception
	{
		PlanNode binding = null;
		try
		{
			ResultResolver2 bindings = config.resolverFor(context.getSelection().getRoot().getName());
			AbstractResultPlanner processorRule = null;

			processorRule = new DelegatingResolver(new PlannerHandle(this), context, bindings);
			binding = applyRule(processorRule, builder);
			if (binding != null)
				return binding.getRowCursor(flags);

			processorRule = new ColumnResolver(context, bindings);
			binding = applyRule(processorRule, builder);
			if (binding != null)
				return binding.getRowCursor(flags);

			processorRule = new TableResolver(context, bindings);
			binding = applyRule(processorRule, builder);
			if (binding != null)
				return binding.getRowCursor(flags);

			processorRule = new ViewResolver(context, bindings);
			binding = applyRule(processorRule, builder);
			if (binding != null)
				return binding.getRowCursor(flags);

			processorRule = new FunctionResolver(context, bindings);
			binding = applyRule(processorRule, builder);
			if (binding != null)
				return binding.getRowCursor(flags);

			if (hasPlan)
			{
				Command2 command = context.getSelection().getRoot().getCommand();
				if (command instanceof IndexedTerm)
				{
					if (command instanceof WildcardIndexedTerm)
						processorRule = new WildcardResolver(context, bindings, this);
					else
						processorRule = new BatchSplitter(context, bindings, this);

					binding = applyRule(processorRule, builder);
					if (binding != null)
						return binding.getRowCursor(flags);
				}
			}

			if (!(hasPlan || stage == QueryClause.NoTableSelectListItem))
				return null;

			MockStatement subject = MockStatement.forQuery(this);
			processorRule = new DelegatingResolver(subject, context, bindings);
			binding = applyRule(processorRule, builder);
			if (binding == null)
				return null;

			return binding.getRowCursor(flags);
		}
		finally
		{
			// Runs on every exit, including exceptions, with the last node produced or null.
			release(binding);
		}
	}


	/**
	 * Returns null both when no map was given and when the key is absent.
	 */
	public Object getBinding(BindingKey element)
	{
		if (bindingsMap != null && bindingsMap.containsKey(element))
			return bindingsMap.get(element);

		return null;
	}


	public TimeSpanSlicing findBinding(ConnectionHandle2 table)
	{
		if (bindingsByKey == null)
			return null;

		String key = keyFor(table, "");
		return bindingsByKey.containsKey(key) ? bindingsByKey.get(key) : null;
	}


	/**
	 * Returns a new list of the registered bindings, or null when none were registered.
	 */
	public List<TimeSpanSlicing> getBindings()
	{
		return bindingsByKey == null ? null : new ArrayList<TimeSpanSlicing>(bindingsByKey.values());
	}


	public ResultReader getReader()
	{
		return reader;
	}


	public NodeEvent getOptions()
	{
		return options;
	}


	public DateContext getConfig()
	{
		return config;
	}


	public ResultListener2 getContext()
	{
		return context;
	}
}
