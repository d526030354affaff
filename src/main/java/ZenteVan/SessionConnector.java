/*
 * Opens a session to a host and port, and sets scoped authentication properties.
 */
package ZenteVan;

public interface SessionConnector {
   ClassEntry openSession(String host, int port) throws SqlException;

   void setAuthProperty(String name, String value, String scope) throws SqlException;
}
