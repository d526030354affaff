package ZenteVan;

/** How far a rewrite (RewriteResult) got: Complete when it took the whole expression. */
public enum ExecutionStatus
{
	Complete
}
