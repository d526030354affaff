/*
 * Base for query rules. apply asks the subclass whether it accepts a node, and only then builds a
 * CriteriaVisitor for that node and calls handle. The constructor fixes the rule kind, the catalog
 * context and the error list that subclasses share. Two static tests decide whether a node is a
 * selectable table or can be nested.
 */
package ZenteVan;

import java.util.List;

abstract class QueryRuleBase
{
	protected final RuleType kind;
	protected final CatalogProvider context;
	protected final List<Exception> errors;

	protected QueryRuleBase(RuleType k, CatalogProvider ctx, List<Exception> errList)
	{
		kind = k;
		context = ctx;
		errors = errList;
	}

	public void apply(Command2 node)
	{
		CriteriaVisitor ev;

		// For a rejected node no visitor is built and handle is not called.
		if( !accepts( node ) ) return;
		
		ev = CriteriaVisitor.forNode( node );
		handle( node, ev );
	}

	public abstract void handle(Command2 node, CriteriaVisitor ev);

	protected abstract boolean accepts(Command2 node);
	
	protected static boolean isSelectableTable(Command2 n)
	{
		// A node must be a RootNode with at least one column and a FROM part. A RootNode with zero
		// columns returns false.
		if( !( n instanceof RootNode ) ) return( false );

		if( ( (RootNode) n ).getColumns().size() == 0 ) return( false );

		if( ( (RootNode) n ).getFrom() == null ) return( false );

		return( true );
	}

	protected static boolean isNestable(Command2 n)
	{
		// Only these three types pass this test, and each still has to meet the column and FROM
		// tests below.
		if( !( n instanceof SelectStatement ) &&
			!( n instanceof SelectFilter ) &&
			!( n instanceof FilterQuery) )
		{
			return( false );
		}

		// Only a FilterQuery may have an empty field list.
		if( ( ( (RootNode) n ).getColumns().size() == 0 ) && !( n instanceof FilterQuery ) ) return( false );

		if( ( (RootNode) n ).getFrom() == null ) return( false );

		return( true );
	}

	public RuleType getKind()
	{
		return( kind );
	}
}
