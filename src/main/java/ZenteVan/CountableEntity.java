/*
 * Interface with a single method, count, that returns an int.
 */
package ZenteVan;

public interface CountableEntity {
  int count();
}
