package ZenteVan;

/** The outcome of an ExpressionRewriter2 rewrite: its execution status. */
public final class RewriteResult
{
	private final ExecutionStatus status;

	public RewriteResult(ExecutionStatus status)
	{
		this.status = status;
	}

	public ExecutionStatus getStatus()
	{
		return status;
	}
}
