/*
 * Stores DriverConnection objects and finds them again by string key.
 */
package ZenteVan;

public interface ValueRegistry {
  DriverConnection find(String key);

  void store(DriverConnection settings);
}
