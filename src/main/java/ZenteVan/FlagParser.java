/*
 * Maps a string to one of four flag values, matching case-insensitively.
 */
package ZenteVan;

public class FlagParser {
    /**
     * Only TRAILING, LEADING and TRUE are recognised. Any other text yields FALSE.
     */
    public static Flag parseFlag(String s) {
        if (StringUtil.equalsIgnoreCase(s, "TRAILING")) {
            return Flag.TRAILING;
        } else if (StringUtil.equalsIgnoreCase(s, "LEADING")) {
            return Flag.LEADING;
        } else if (StringUtil.equalsIgnoreCase(s, "TRUE")) {
            return Flag.TRUE;
        }
        return Flag.FALSE;
    }

    public enum Flag {
        FALSE,
        TRUE,
        LEADING,
        TRAILING
    }

}
