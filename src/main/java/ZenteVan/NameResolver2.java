package ZenteVan;

public interface NameResolver2 {

    String[] resolveNames(ConnectionProperties2 p, Command2 command, String catalog, String schema, String table);
}
