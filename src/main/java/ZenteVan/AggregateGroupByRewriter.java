/*
 * Rewrites the top-level select list so that it can be evaluated in an aggregate query. Items are
 * kept as they are if they are not function calls, if they are preserved functions, or if the
 * resolver can resolve them. Every other item is broken into parts by expandColumns, and those
 * parts are bound against the query's selected columns. When an expanded item is aggregate, the
 * root's GROUP BY and ORDER BY are rerun through a ClauseRewriter. Optional deduplication uses one
 * shared ColumnDuplicateMatcher, so a column already in the new list is not added again.
 */
package ZenteVan;

import java.util.Iterator;

/**
 * Fixes column references to behave as aggregate expressions.
 */
public final class AggregateGroupByRewriter extends ExpressionRewriter3
{
	private final ResultResolver2 context;
	private final ConnectionHandle2 queryTable;
	private final QuerySource query;
  /**
   * Built once by collectColumns from the root's select list, keeping only its ColumnExpression
   * and ParameterExpression items; expandColumns binds parts against it.
   */
  private ExpressionList<BaseExpression> selectedColumns;
  /**
   * Holds one reference expression at a time, so setPrevious must be called right before each
   * collectMatches scan.
   */
  private final ColumnDuplicateMatcher<BaseExpression> duplicateMatcher = new ColumnDuplicateMatcher<BaseExpression>();
  private final boolean deduplicate;
	
	/**
	 * Creates a rewriting visitor.
	 */
	public AggregateGroupByRewriter(ResultResolver2 context, QuerySource query, boolean deduplicate)
	{
		this.context = context;
		this.query = query;
		// queryTable is the table handed to the resolver when isResolvable checks a function call.
		queryTable = this.query.getStatement().getTable();
		this.deduplicate = deduplicate;
		
		// Runs last because it reads query, which must already be assigned.
		collectColumns();
	}
	
	/**
	 * Creates a rewriting visitor.
	 */
	public AggregateGroupByRewriter(ResultResolver2 context, QuerySource query)
	{
	  this(context, query, true);
	}
	
	/**
	 * Populates the list of columns.
	 */
	private void collectColumns()
	{
    selectedColumns = new ExpressionList<BaseExpression>();
    for(BaseExpression e: query.getRoot().getColumns())
    {
      if(e instanceof ColumnExpression)
      {
        selectedColumns.add(e);
      }
      else if(e instanceof ParameterExpression)
      {
        selectedColumns.add(e);
      }
    }
	}
	
	/**
	 * Checks whether an expression references a field.
	 */
	private boolean isResolvable(Expression2 expr, ResultResolver2 resolver)
	{
		// Columns, parameters and literals resolve directly; a CASE's expression is cast to a
		// binary expression whose two sides must both resolve, and OR, parentheses and comparisons
		// recurse the same way.
		if(expr instanceof ColumnExpression)
		{
			return true;
		}
		
		if(expr instanceof ParameterExpression)
		{
			return true;
		}
		
		if(expr instanceof Literal)
		{
			return true;
		}
		
		if(expr instanceof CaseExpression)
		{
			BinaryExpression binaryExpr = (BinaryExpression)((CaseExpression)expr).getExpression();
			return isResolvable(binaryExpr.getLeft(), resolver) && isResolvable(binaryExpr.getRight(), resolver);
		}
		
		if(expr instanceof OrCondition)
		{
			OrCondition orCond = (OrCondition)expr;
			return isResolvable(orCond.getLeft(), resolver) && isResolvable(orCond.getRight(), resolver);
		}
		
		if(expr instanceof ParenExpr)
		{
			return isResolvable(((ParenExpr)expr).getInner(), resolver);
		}
		
		if(expr instanceof Comparison)
		{
			return isResolvable(((Comparison)expr).getLeft(), resolver) && isResolvable(((Comparison)expr).getRight(), resolver);
		}
		
		// Any other non-function node counts as resolvable, so only function calls reach the
		// resolver; for example, x = f(y) resolves only if the resolver can resolve f.
		if(!(expr instanceof FunctionCall))
		{
			return true;
		}
		
		FunctionCall funcExpr = (FunctionCall)expr;
		return resolver.canResolve(queryTable, funcExpr, false);
	}
	
	/** {@inheritDoc} */
	@Override
	protected <T> ExpressionList<T> rewriteSelectList(ExpressionList<T> list) throws Exception
	{
		// Only the top-level column clause is rewritten; other clauses, and select lists under a
		// nested clause on the stack, come back unchanged.
		if(currentClause != SqlClauseType.COLUMNS)
		{
			return list;
		}
		
		if(!clauseStack.empty() && clauseStack.peek().clause != SqlClauseType.NONE)
		{
			return list;
		}
		
		ExpressionList newList = new ExpressionList();
		boolean changed = false;
		ExpressionList<BaseExpression> matchedColumns = new ExpressionList<BaseExpression>();
		for(Object item: list)
		{
			// Non-function items, and functions whose names ConditionBuilder preserves, are kept
			// as they are; other functions are kept only if isResolvable accepts them.
			boolean noReferences = !(item instanceof FunctionCall);
			{
				if(!noReferences && item instanceof FunctionCall && ConditionBuilder.isPreservedFunction(((BaseExpression)item).getName()))
				{
				  noReferences = true;
				}
			}
			if(!noReferences)
			{
				noReferences = isResolvable((Expression2)item, context);
			}
			if(noReferences)
			{
			  if(this.deduplicate)
			  {
  			  // The item is appended only if collectMatches finds no matching entry in newList;
  			  // the matcher matches only ColumnExpression entries with equal alias, name and
  			  // table, so a repeated t.a AS x keeps one copy.
  			  duplicateMatcher.setPrevious((BaseExpression)item);
  			  matchedColumns.clear();
  			  ConditionBuilder.collectMatches(newList, matchedColumns, duplicateMatcher);
  			  if(0 == matchedColumns.size())
  			  {
  			    newList.add((BaseExpression)item);
  			  }
			  }
			  else
			  {
			    newList.add(item);
			  }
			}
			else
			{
				// An unresolvable item is replaced by its expanded parts, and each part is
				// deduplicated the same way when deduplication is enabled.
				for(BaseExpression newItem: expandColumns((Expression2)item, selectedColumns, context))
				{
		      if(this.deduplicate)
	        {
  				  duplicateMatcher.setPrevious(newItem);
  				  matchedColumns.clear();
  				  ConditionBuilder.collectMatches(newList, matchedColumns, duplicateMatcher);
  				  if(0 == matchedColumns.size())
  				  {
  				    newList.add(newItem);
  				  }
	        }
	        else
	        {
	          newList.add(newItem);
	        }
				}
				
				if(item instanceof BaseExpression)
				{
					BaseExpression expr = (BaseExpression)item;
					if(expr.isAggregate())
					{
						RootNode node = (RootNode)root;
						// A scratch SelectFilter holding only this aggregate, plus the root's
						// GROUP BY and HAVING, is rewritten; its new GROUP BY is then copied back
						// to the root together with the original HAVING.
						if(node.getGroupBy().size() > 0)
						{
							ClauseRewriter rewriter = new ClauseRewriter(null, null, SqlClauseType.GROUPBY);
							SelectFilter builder = new SelectFilter(null);
							builder.setSource(ConnectionHandle2.forName("").asSource()); //$NON-NLS-1$
							ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression>();
							columns.add(expr);
							builder.setColumns(columns);
							builder.setGroupBy(node.getGroupBy(), node.getHaving());
							rewriter.rewrite(builder, null, CriteriaVisitor.forQuery(builder));
							
							((SelectFilter)node).setGroupBy(builder.getGroupBy(), node.getHaving());
						}
						
						if(node.getOrderBy().size() > 0)
						{
							// ORDER BY gets the same treatment, also using the GROUPBY clause
							// type, and only when the root has ordering terms.
							ClauseRewriter rewriter = new ClauseRewriter(null, null, SqlClauseType.GROUPBY);
							SelectFilter builder = new SelectFilter(null);
							builder.setSource(ConnectionHandle2.forName("").asSource()); //$NON-NLS-1$
							ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression>();
							columns.add(expr);
							builder.setColumns(columns);
							builder.setOrderBy(node.getOrderBy());
							rewriter.rewrite(builder, null, CriteriaVisitor.forQuery(builder));
							
							node.setOrderBy(builder.getOrderBy());
						}
					}
				}
				
				// changed is set only on this path, so when no item needs expansion the original
				// list object is returned and newList is discarded.
				changed = true;
			}
		}
		
		if(changed)
		{
			return newList;
		}
		else
		{
			return list;
		}
	}
	
	/** Extracts columns from a select item. */
	private ExpressionList<BaseExpression> expandColumns(Expression2 expr, ExpressionList<BaseExpression> allColumns, ResultResolver2 context) throws Exception
	{
		ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression>();
		// A BaseExpression that passes isResolvable is returned alone, so the branches below
		// mostly see function calls the resolver rejects and the nodes that contain them.
		if(expr instanceof BaseExpression && isResolvable(expr, context))
		{
			columns.add((BaseExpression)expr);
			return columns;
		}
		
		if(expr instanceof FunctionCall)
		{
			// Function arguments are expanded recursively and concatenated in argument order.
			for(Iterator it = ((FunctionCall)expr).getArguments().iterator(); it.hasNext();)
			{
				Expression2 subExpr = (Expression2)it.next();
				for(BaseExpression colExpr: expandColumns(subExpr, allColumns, context))
				{
					columns.add(colExpr);
				}
			}
			
			return columns;
		}
		
		if(expr instanceof CaseExpression)
		{
			// A CASE is unwrapped to its inner expression and handled by the binary branch below.
			expr = ((CaseExpression)expr).getExpression();
		}
		
		if(expr instanceof BinaryExpression)
		{
			BinaryExpression node = (BinaryExpression)expr;
			// Parts from the left side are added as returned, while parts from the right side are
			// bound against allColumns.
			for(BaseExpression item: expandColumns(node.getLeft(), allColumns, context))
			{
				columns.add(item);
			}

			for(BaseExpression item: expandColumns(node.getRight(), allColumns, context))
			{
				columns.add(DebugConfig.bindColumn(item, allColumns));
			}
			
			return columns;
		}
		
		if(expr instanceof ColumnExpression)
		{
			columns.add(DebugConfig.bindColumn((ColumnExpression)expr, allColumns));
			return columns;
		}
		
		if(expr instanceof Comparison)
		{
			for(BaseExpression item: expandColumns(((Comparison)expr).getLeft(), allColumns, context))
			{
				columns.add(DebugConfig.bindColumn(item, allColumns));
			}

			for(BaseExpression item: expandColumns(((Comparison)expr).getRight(), allColumns, context))
			{
				columns.add(DebugConfig.bindColumn(item, allColumns));
			}
			
			return columns;
		}

		if(expr instanceof OrCondition)
		{
			for(BaseExpression item: expandColumns(((OrCondition)expr).getLeft(), allColumns, context))
			{
				columns.add(DebugConfig.bindColumn(item, allColumns));
			}

			for(BaseExpression item: expandColumns(((OrCondition)expr).getRight(), allColumns, context))
			{
				columns.add(DebugConfig.bindColumn(item, allColumns));
			}
			
			return columns;
		}
		
		if(expr instanceof ParenExpr)
		{
			for(BaseExpression item: expandColumns(((ParenExpr)expr).getInner(), allColumns, context))
			{
				columns.add(DebugConfig.bindColumn(item, allColumns));
			}
			
			return columns;
		}

		// Any other node contributes no parts, which drops it from the select list.
		return columns;
	}
  /**
   * Matches columns that are equal to a reference column.
   */
  static class ColumnDuplicateMatcher<T extends BaseExpression> implements Measurer
  {
    /**
     * Reference expression for the comparisons that follow; while it is null, compareColumn
     * reports no match.
     */
    private BaseExpression previous;
    
    /**
     * @param column Reference column.
     */
    public void setPrevious(BaseExpression column)
    {
      previous = column;
    }
    
    /**
     * Returns 0 when the column matches the reference column, otherwise -1.
     */
    public int compareColumn(T column)
    {
      // Checks run in this order: nulls, non-column candidates, alias, name, then tables. Two
      // columns with no table match, but a missing table on only one side is a mismatch; for
      // example, a.x against an unqualified x gives -1.
      if(null == column || null == previous)
      {
        return -1;
      }
      if(!(column instanceof ColumnExpression))
      {
        return -1;
      }
      if(!StringUtil.areEqual(previous.getAlias(), column.getAlias()))
      {
        return -1;
      }
      if(!StringUtil.areEqual(previous.getName(), column.getName()))
      {
        return -1;
      }
      if(null == previous.getTable() && null == column.getTable())
      {
        return 0;
      }
      if(null == previous.getTable() || null == column.getTable())
      {
        return -1;
      }
      if(!StringUtil.areEqual(previous.getTable().getAlias(), column.getTable().getAlias()))
      {
        return -1;
      }
      if(!StringUtil.areEqual(previous.getTable().getName(), column.getTable().getName()))
      {
        return -1;
      }
      return 0;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int measure(Marker3 existing)
    {
      @SuppressWarnings("unchecked")
      T column = (T)existing;
      // Adapts the Measurer interface to compareColumn, where 0 means a duplicate.
      return compareColumn(column);
    }
  }
}
