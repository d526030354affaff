/*
 * Abstract subtype of BufferCursor that declares no members of its own.
 */
package ZenteVan;

public abstract class AbstractBaseNode extends BufferCursor {
}
