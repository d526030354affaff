package ZenteVan;

/**
 * Receives the validation errors found in an EDI document: severity, message, the file and
 * segment they were found in, the error codes (segment, element and component code), the
 * position of the element in its segment, and the line and column of the element.
 */
public interface ErrorHandler {
    void report(int severity, String message, String fileName, String segmentName,
                String segmentCode, String elementCode, String errorCode,
                int elementPosition, int line, int column);
}
