/*
 * Groups child statements in the order they are added; accept passes the visitor to each child in
 * turn, and the group itself reports no result columns.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple Group of statements.
 *
 */
public abstract class CompositeStatement extends RootNode {
	
	/** The child statements */
	private List<RootNode> children = new ArrayList<RootNode>();

	protected CompositeStatement() {
		super(null);
	}
	
	public void addChild(RootNode child)
	{
		children.add(child);
	}
	
	public List<RootNode> getChildren()
	{
		return this.children;
	}

	/**
	 * setResults ignores its argument, and getResults returns a new empty list on each call.
	 */
	@Override
	public void setResults(ExpressionList<OrderByItem> e) {}

	@Override
	public ExpressionList<OrderByItem> getResults() {
		return new ExpressionList<OrderByItem>();
	}

	@Override
	public void accept(StatementVisitor s) throws Exception {
		for (RootNode child : children)
		{
			child.accept(s);
		}			
	}

}
