package ZenteVan;

/**
 * Resolves a configuration from a location.
 */
public interface ResourceResolver {

  /**
   * @param location The location of the resource.
   * @return the resolved configuration.
   * @throws SqlException
   */
  InsertedRow resolve(String location) throws SqlException;

}
