package ZenteVan;

/**
 * Forward-only cursor: advance() moves to the next element and says whether
 * there was one; getCurrent() returns the element moved to.
 */
interface Cursor
{
	boolean advance();

	Object getCurrent();
}
