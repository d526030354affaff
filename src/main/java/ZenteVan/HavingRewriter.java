package ZenteVan;

/**
 * Fixes predicate expressions to behave as aggregate.
 */
public final class HavingRewriter extends ExpressionRewriter3
{
	private ExpressionList<BaseExpression> aggregateColumns;
	private final ExpressionList<BaseExpression> sourceColumns;
	
	/**
	 * Creates a rewriting visitor.
	 * @param columns List of columns.
	 */
	public HavingRewriter(ExpressionList<BaseExpression> columns)
	{
		// The aggregate list stays null when no column is aggregate, and rewriteNode then returns
		// every node unchanged.
		sourceColumns = columns;
		
		for(BaseExpression item: sourceColumns)
		{
			if(item.isAggregate())
			{
				if(aggregateColumns == null)
				{
					aggregateColumns = new ExpressionList<BaseExpression>();
				}
				aggregateColumns.add(item);
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected BaseExpression rewriteNode(BaseExpression phrase) throws Exception
	{
		if(aggregateColumns == null)
		{
			// there are no aggregate columns
			return phrase;
		}
		
		if(!clauseStack.empty() && clauseStack.peek().clause != SqlClauseType.NONE)
		{
			return phrase;
		}
		
		if(currentClause != SqlClauseType.HAVING)
		{
			return phrase;
		}
		
		// check column name
		if(phrase instanceof ColumnRef)
		{
			// Table-qualified references are left alone. A bare name is matched against aggregate
			// aliases, and the first match wins.
			if(phrase.getTable() != null)
			{
				return phrase;
			}
			
			BaseExpression item = null;
			
			// columns referenced in the grouping to have an aggregate predicate
			for(BaseExpression aggrItem: aggregateColumns)
			{
				if(StringUtil.areEqual(aggrItem.getAlias(), phrase.getName()))
				{
					item = aggrItem;
					break;
				}
			}
			
			if(item != null)
			{
				// A matching reference is replaced by an expression built from the aggregate
				// column.
				phrase = new ExpressionBuilder().setSource(item).build();
			}
			
			return phrase;
		}
		
		return super.rewriteNode(phrase);
	}
}
