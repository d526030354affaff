package ZenteVan;

/**
 * Replace a specific expression node in root tree with a new node.
 */
public class NodeReplacer extends ExpressionRewriter3
{
    private final Expression from;
    private final Expression to;

    public NodeReplacer(final Expression from, final Expression to)
    {
        this.from = from;
        this.to = to;
    }

    @Override
    protected Expression rewrite(final Expression node) throws Exception
    {
        // The test uses identity, so only this exact instance is replaced, not an equal copy. The
        // replacement itself is not rewritten further.
        if (node == from)
        {
            return to;
        }
        else
        {
            return super.rewrite(node);
        }
    }
}
