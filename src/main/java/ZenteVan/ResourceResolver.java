package ZenteVan;

/**
 * Resolves a configuration from a location.
 */
public interface ResourceResolver {

  /**
   * @param location The location of the resource.
   * @return the resolved configuration.
   * @throws ApiException2
   */
  Config2 resolve(String location) throws ApiException2;

}
