package ZenteVan;

/**
 * Common base type of the callback handlers (ResultHandler).
 */
public interface BaseHandler
{
}
