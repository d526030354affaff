/*
 * Adds nothing of its own to ValueHolder.
 */
package ZenteVan;

class BaseHolder extends ValueHolder
{
}
