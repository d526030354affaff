/*
 * Declares a single size() query for types that report a count.
 */
package ZenteVan;

public interface Sized
{
	int size();
}
