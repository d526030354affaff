/*
 * Contract supplying a root node, a size and a table acceptance check.
 */
package ZenteVan;

public interface ScopeProvider {

  RootNode getRoot();

  int getSize();

  boolean accepts(TableMetadataSource name);

}
