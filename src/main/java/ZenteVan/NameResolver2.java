package ZenteVan;

/**
 * Maps a catalog, schema and table, given settings and a command, to an array of names.
 */
public interface NameResolver2 {

    String[] resolveNames(ConnectionSettings2 p, Command2 command, String catalog, String schema, String table);
}
