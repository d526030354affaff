package ZenteVan;

/**
 * Text search as the query engine compares text: case-insensitive unless the connection's
 * QueryEngineMode is CaseSensitive.
 */
class TextSearch {
    static boolean isCaseSensitive(DateContext settings) {
        return settings != null && "CaseSensitive".equalsIgnoreCase(StringUtil.ifEmpty(settings.getProperty("QueryEngineMode"), "").trim());
    }

    /** The 0-based position of search in text at or after from, or -1. */
    static int indexOf(DateContext settings, String text, String search, int from) {
        if (text == null || search == null) {
            return -1;
        }
        if (isCaseSensitive(settings)) {
            return text.indexOf(search, from);
        }
        for (int i = Math.max(from, 0); i + search.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, search, 0, search.length())) {
                return i;
            }
        }
        return -1;
    }
}
