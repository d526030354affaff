package ZenteVan;

public interface ScopeProvider {

  ScopeNode getRoot();

  int getSize();

  boolean accepts(TableMetadataSource name);

}
