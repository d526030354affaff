/*
 * Runs the ORDER BY check only on nodes that are selectable tables. Any failure is added to the
 * shared error list instead of being thrown, so handle always returns normally.
 */
package ZenteVan;

import java.util.List;

final class OrderByRule extends QueryRuleBase
{
	public OrderByRule(CatalogProvider ctx, List<Exception> errors)
	{
		super(RuleType.StrExprOrderBy, ctx, errors);
	}

	@Override
	public void handle(Command2 node, CriteriaVisitor ev)
	{
   		try
   		{
   			new OrderByChecker().check( new QuerySource( node ) );
   		}
   		catch( Exception ex )
   		{	
   			errors.add( ex );
   		}
	}

	@Override
	protected boolean accepts(Command2 node)
	{
		return( isSelectableTable( node ) );
	}
}
