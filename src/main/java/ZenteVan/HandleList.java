/*
 * Item list whose getHandle casts the entry at an index to RateSample.
 */
package ZenteVan;

class HandleList extends ItemListBase
{
	public RateSample getHandle(int index)
	{
		return (RateSample)items.get(index);
	}
}
