package ZenteVan;

/**
 * Where a remoting command handler writes its text output (ExecutionHandler).
 */
interface OutputWriter {
    void write(String text) throws Exception;
}
