/*
 * Implements the SQL function TRIM, which returns VARCHAR and handles one, two or three arguments.
 * When there is more than one argument, the first names the side to trim. With three arguments the
 * second gives the characters to remove; otherwise only spaces are removed. All three helpers move
 * start and end indexes inward while the edge character equals any character of the trim string,
 * and return a substring only if an index moved.
 */
package ZenteVan;

public class TrimFunction extends AbstractFunction
{
    /**
     * Mode codes compared in evaluate; any mode that is neither leading nor trailing is handled as
     * both.
     */
    private static int leadingMode = 0;
    private static int trailingMode = 1;
    private static int bothMode = 2;
    
    public TrimFunction()
    {
        super("TRIM", java.sql.Types.VARCHAR, 1, 3);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception
    {
        checkArguments(args);
        String srcString = null;
        String trimString = " ";
        int mode = bothMode;
        
        // With one argument there is no mode argument, so BOTH is assumed. Otherwise the first
        // argument is matched without regard to case, and any other word raises an error.
        String modeName = args.length == 1 ? "BOTH" : converter.asString(args[0], null);
        if (StringUtil.equalsIgnoreCase("LEADING", modeName)) {
            mode = leadingMode;
        }
        else if (StringUtil.equalsIgnoreCase("TRAILING", modeName)) {
            mode = trailingMode;
        }
        else if (StringUtil.equalsIgnoreCase("BOTH", modeName)) {
            mode = bothMode;
        }
        else {
            throw ErrorMessages2.formatWithType("Function", 
                    ErrorMessages2.format("The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'."), 
                    new Object[0]);
        }
        
        if (args.length == 1) {
            // Example: TRIM('LEADING', '  abc') takes '  abc' as the source and strips spaces,
            // while TRIM('BOTH', 'xy', 'xyaxy') uses 'xy' as the character set and returns 'a'.
            srcString = converter.asString(args[0], null);
        }
        else if (args.length == 2) {
            srcString = converter.asString(args[1], null);
        }
        else if (args.length == 3) {
            trimString = converter.asString(args[1], null);
            srcString = converter.asString(args[2], null);
        }
        
        // A null or empty source returns an empty string before any trimming.
        if (StringUtil.isNullOrEmpty(srcString)) {
            return "";
        }
        
        if (mode == leadingMode) {
            // A null trim string, which comes from a null second argument, falls back to a single
            // space.
            return trimString == null ? trimLeft(" ", srcString) : trimLeft(trimString, srcString);
        }
        else if (mode == trailingMode) {
            return trimString == null ? trimRight(" ", srcString) : trimRight(trimString, srcString);
        }
        else {
            return trimString == null ? trimBoth(" ", srcString) : trimBoth(trimString, srcString);
        }
    }

    private static String trimBoth(String trimString, String src) 
    {
        char []trimStringCharArray = trimString.toCharArray();
        int firstIdx = 0;
        int lastIdx = src.length();
        boolean cont = true;
        // The trim string acts as a set of characters, not a substring, and an empty set removes
        // nothing. Example: set 'xy' on 'yxaby' moves firstIdx to 2, then lastIdx from 5 to 4,
        // giving 'ab'.
        while (firstIdx < lastIdx && cont) {
            cont = false;
            for (int charIdx = 0; charIdx < trimStringCharArray.length; charIdx++) {
                if (src.charAt(firstIdx) == trimStringCharArray[charIdx]) {
                    cont = true;
                    firstIdx++;
                    break;
                }
            }
        }
        cont = true;
        // lastIdx never drops below firstIdx, so a source made only of trim characters ends as the
        // empty substring.
        while (lastIdx > firstIdx && cont) {
            cont = false;
            for (int charIdx = 0; charIdx < trimStringCharArray.length; charIdx++) {
                if (src.charAt(lastIdx - 1) == trimStringCharArray[charIdx]) {
                    cont = true;
                    lastIdx--;
                    break;
                }
            }
            if (!cont)
                break;
        }
        // When neither index moved, the source string itself is returned.
        if (firstIdx > 0 || lastIdx < src.length()) 
            return src.substring(firstIdx, lastIdx);
        else 
            return src;
    }
    
    private static String trimLeft(String trimString, String src) 
    {
        char []trimStringCharArray = trimString.toCharArray();
        int firstIdx = 0;
        int lastIdx = src.length();
        boolean cont = true;
        while (firstIdx < lastIdx && cont) {
            cont = false;
            for (int charIdx = 0; charIdx < trimStringCharArray.length; charIdx++) {
                if (src.charAt(firstIdx) == trimStringCharArray[charIdx]) {
                    cont = true;
                    firstIdx++;
                    break;
                }
            }
        }
        // Only the start index can move here; lastIdx stays at the full length.
        if (firstIdx > 0) 
            return src.substring(firstIdx, lastIdx);
        else 
            return src;
    }
    
    private static String trimRight(String trimString, String src) 
    {
        char []trimStringCharArray = trimString.toCharArray();
        int firstIdx = 0;
        int lastIdx = src.length();
        boolean cont = true;
        // firstIdx stays 0, so only trailing characters found in the set are removed.
        while (lastIdx > firstIdx && cont) {
            cont = false;
            for (int charIdx = 0; charIdx < trimStringCharArray.length; charIdx++) {
                if (src.charAt(lastIdx - 1) == trimStringCharArray[charIdx]) {
                    cont = true;
                    lastIdx--;
                    break;
                }
            }
        }
        if (lastIdx < src.length()) 
            return src.substring(firstIdx, lastIdx);
        else 
            return src;
    }


}
