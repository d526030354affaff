package ZenteVan;

/**
 * An element of a HandleList.
 */
class RateSample
{
}
