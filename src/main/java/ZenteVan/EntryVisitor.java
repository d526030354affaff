package ZenteVan;

/**
 * Sees the items of a JSON page one by one (NextLinkReader): each item is in the stored value of
 * the context, its nested names joined with "." (folder.childCount).
 */
interface EntryVisitor {
	void visit(ExecutionContext4 entry) throws SqlException;
}
