/*
 * Receives log text at info, warning, error, debug or numbered-category level.
 */
package ZenteVan;

public interface LogSink
{
    void logInfo(String message);

    void logWarning(String message);

    void logMessage(int category, String message);

    void logError(String message);

    void logDebug(String message);
}
