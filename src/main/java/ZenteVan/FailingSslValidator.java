/*
 * Singleton chunk handler that rejects every chunk. Each readChunk clears the instrumented flag
 * and logs an SSL configuration error, while hasMore always reports that more is available.
 */
package ZenteVan;

public class FailingSslValidator implements ChunkHandler {

    public static final FailingSslValidator INSTANCE = new FailingSslValidator();

    private FailingSslValidator() {}

    @Override
    public void readChunk(Logger2 logger, byte[] chunk, Object handle, boolean[] instrumented) {
        instrumented[0] = false;
        logger.log(1, Messages.SSL, "Cannot validate SSL connection due to configuration error. See the log for details.");
    }

    @Override
    public boolean hasMore() {
        return true;
    }

}
