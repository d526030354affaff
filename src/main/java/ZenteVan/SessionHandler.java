package ZenteVan;

/**
 * Handles a session of a remoting client (ClientSession2.setHandler registers it under an
 * assembly key).
 */
public interface SessionHandler {
}
