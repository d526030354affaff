package ZenteVan;

/**
 * A connection held in a pool, as a ConnectionLogger names the connection its messages are about.
 */
public interface PooledConnection2 {
}
