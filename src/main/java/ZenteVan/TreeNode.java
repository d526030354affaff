package ZenteVan;

/** A node of a tree of plan nodes, each holding a payload of type P. */
interface TreeNode<P>
{
	/** The node above this one, or null at the root. */
	TreeNode<P> getParent();

	/** Has the visitor visit this node (and the nodes below it). */
	<R> void accept(NodeVisitor<R, P> visitor) throws Exception;
}
