package ZenteVan;

/**
 * Reads the EDIFACT service string advice (UNA segment, ISO 9735): "UNA" followed by the
 * component data element separator, the data element separator, the decimal mark, the release
 * character, the repetition separator (a space before syntax version 4) and the segment terminator.
 */
final class UnaParser {
    private UnaParser() {
    }

    /**
     * Sets the delimiters of the UNA segment text into the delimiter set.
     * @param una the segment text, starting with "UNA" and at least 8 characters long.
     * @param delimiters the set to fill.
     * @param spaceMeansNone when set, a space as release character or repetition separator means there is none.
     */
    public static void parse(String una, DelimiterSet delimiters, boolean spaceMeansNone) {
        if (una == null || una.length() < 8 || !una.startsWith("UNA")) {
            throw EdiUtils.error("Invalid UNA segment: " + una);
        }
        delimiters.setComponentDelimiter(una.charAt(3));
        delimiters.setFieldDelimiter(una.charAt(4));
        char release = una.charAt(6);
        char repetition = una.charAt(7);
        if (spaceMeansNone && release == ' ') {
            release = '\0';
        }
        if (spaceMeansNone && repetition == ' ') {
            repetition = '\0';
        }
        delimiters.setEscapeCharacter(release);
        delimiters.setRepetitionDelimiter(repetition);
        if (una.length() > 8) {
            delimiters.setRowDelimiter(una.charAt(8));
        }
    }
}
