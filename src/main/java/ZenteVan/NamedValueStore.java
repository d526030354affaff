package ZenteVan;

/**
 * Stores values by name.
 */
public interface NamedValueStore
{
	/**
	 * Stores the specified value under the specified name.
	 * 
	 * @param name
	 *            The name to associate with the specified value.
	 * @param value
	 *            The value to store.
	 */
	public void put(String name, ThrowingAction value);

	/**
	 * Gets the value stored under the specified name.
	 * @param name The name of the value to be retrieved.
	 * @return The value associated with the specified name.
	 */
	public ThrowingAction get(String name);

	/**
	 * Removes the value that has the specified name.
	 * @param name The name of the value to be removed.
	 */
	public void remove(String name);

	/**
	 * Removes all values.
	 */
	public void clear();
}
