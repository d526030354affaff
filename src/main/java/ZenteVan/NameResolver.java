/*
 * Resolves a single name and exposes the full set of names.
 */
package ZenteVan;

public interface NameResolver
{
    String resolve(String name);
    String[] getNames();
}
