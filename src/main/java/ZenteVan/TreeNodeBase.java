package ZenteVan;

/** The base of a node of a plan tree: it keeps the node above it and lets a visitor through. */
abstract class TreeNodeBase<P> implements TreeNode<P>
{
	private final TreeNode<P> parent;

	protected TreeNodeBase(TreeNode<P> parent)
	{
		this.parent = parent;
	}

	@Override
	public TreeNode<P> getParent()
	{
		return parent;
	}

	@Override
	public <R> void accept(NodeVisitor<R, P> visitor) throws Exception
	{
		acceptVisitor(visitor);
	}

	/** Has the visitor visit this node in the order the node's kind gives (its children, then itself). */
	protected abstract <R> void acceptVisitor(NodeVisitor<R, P> visitor) throws Exception;
}
