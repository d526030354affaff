package ZenteVan;

/**
 * Runs a prepared request (GcsUploader): sends it with the method given and closes its connection,
 * the status, response headers and body staying readable on the execution (or in its handler).
 */
final class HttpExecutor {
    private HttpExecutor() {
    }

    static void execute(RequestExecution execution, String method) throws SqlException {
        try {
            execution.execute(method);
        } finally {
            execution.close();
        }
    }
}
