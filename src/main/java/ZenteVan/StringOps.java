package ZenteVan;

/**
 * Text operations of the SQL functions that take their arguments as text.
 */
class StringOps {
    /**
     * The 0-based position of args[0] in text, searching from the 0-based start args[1] when
     * it is given; -1 when it is not found. The result is text, as the arguments are.
     */
    String locate(String text, String[] args) {
        if (text == null || args == null || args.length == 0 || args[0] == null) {
            return "-1";
        }
        int start = args.length > 1 ? StringUtil.toInt(args[1], 0) : 0;
        if (start < 0) {
            start = 0;
        }
        return String.valueOf(text.indexOf(args[0], start));
    }
}
