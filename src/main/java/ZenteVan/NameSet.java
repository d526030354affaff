/*
 * Exposes a set of names as a key array and a value array.
 */
package ZenteVan;

public interface NameSet
{
	String[] getKeys();
	
	String[] getValues();
}
