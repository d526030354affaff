package ZenteVan;

/**
 * Visits the nodes of a plan tree: each node is handed with its payload (or the visitor's own
 * argument when the node has none), and goes to visitResultNode or visitTreeNode by its kind; the
 * value of the last visit is kept as the result.
 */
abstract class NodeVisitor<R, P>
{
	/** The argument of the visits of nodes that carry no payload. */
	protected final P argument;

	private R result;

	protected NodeVisitor()
	{
		this(null);
	}

	protected NodeVisitor(P argument)
	{
		this.argument = argument;
	}

	/** Visits a node with its payload. */
	public R visitNode(TreeNode<P> node, P payload) throws Exception
	{
		P arg = payload != null ? payload : argument;
		prepare(arg);
		if (node instanceof ResultNode)
			result = visitResultNode((ResultNode<P>) node, arg);
		else
			result = visitTreeNode(node, arg);
		return result;
	}

	/** The value of the last visit. */
	public R getVisitResult()
	{
		return result;
	}

	/** Made ready for the visit of a node; nothing to do by default. */
	protected void prepare(P arg)
	{
	}

	/** Visits a node that gives a result; by default as any other node. */
	protected R visitResultNode(ResultNode<P> node, P arg) throws Exception
	{
		return visitTreeNode(node, arg);
	}

	protected abstract R visitTreeNode(TreeNode<P> node, P arg) throws Exception;
}
