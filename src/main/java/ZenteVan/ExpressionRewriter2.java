/*
 * Contract for a rewriter that turns select, condition and query nodes into RewriteResults, given
 * table metadata context.
 */
package ZenteVan;

public interface ExpressionRewriter2
{
	RewriteResult rewriteSelect(LogSink2 node)
		throws Exception;
	RewriteResult rewriteCondition(Connection2 node)
		throws Exception;
	RewriteResult rewriteQuery(LogSink2 node)
		throws Exception;
	void setContext(TableMetadataSource context);
}
