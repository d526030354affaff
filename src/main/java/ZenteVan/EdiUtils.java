/*
 * Static helpers for string comparison, digit and identifier checks, date validation, file
 * existence, and building DriverException instances with fixed codes for schema and segment
 * errors. No method keeps state; the only shared value is the fixed locale used for
 * case-insensitive comparison.
 */
package ZenteVan;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressWarnings("deprecation")
class EdiUtils {
  
	/**
	 * A locale with an empty language code, passed explicitly so that case mapping does not follow
	 * the default locale.
	 */
	private static final Locale EMPTY_LOCALE = new Locale("");

    public static boolean isEmpty(String s) {
        return s == null || s.length() <= 0;
    }

    public static boolean equalsNullSafe(String first, String second) {
        if (first == null) {
          return second == null;
        }
        else {
            return first.equals(second);
        }
    }

    public static boolean equalsIgnoreCase(String target, String otherString) {
    	return equalsLocaleIgnoreCase(target, otherString, EMPTY_LOCALE);
    }
    
    /**
     * Null equals only null, and strings of different length are never equal. A null locale falls
     * back to String.equalsIgnoreCase. Otherwise the strings match if they are equal as they are,
     * after lowercasing, or when the lowercased forms are uppercased and compared again.
     */
    public static boolean equalsLocaleIgnoreCase(String target, String otherString, Locale locale) {
        if (target == null || otherString == null) {
        	return (target == null && otherString == null);
        }
        if (target.length() != otherString.length()) {
          return false;
        }
        if (locale == null) {
          return target.equalsIgnoreCase(otherString);
        }
        if (target.equals(otherString))
        	return true;
        String firstLower = target.toLowerCase(locale);
        String secondLower = otherString.toLowerCase(locale);
        if (firstLower.equals(secondLower))
        	return true;
        String firstUpper = firstLower.toUpperCase(locale);
        String secondUpper = secondLower.toUpperCase(locale);
        return firstUpper.equals(secondUpper);
    }
    
    public static int parseInt(String value) {
    	return Integer.parseInt(value);
    }
    
    public static String intToString(int value) {
    	return Integer.toString(value);
    }
    
    /**
     * Only single-character results are padded, so 7 gives 07, 12 stays 12 and -5 stays -5.
     */
    public static String appendTwoDigits(String out, int num) {
		String digits = intToString(num);
		if (digits.length() == 1)
			digits = "0" + digits;
		out += digits;
		return out;
    }
    
    public static boolean isAsciiDigit(char ch) {
      return ch >= 0x0030 && ch <= 0x0039;
    }
    
    /**
     * An empty string counts as all digits, and a null string throws NullPointerException.
     */
    public static boolean isAllDigits(String str) {
    	for (int n = 0; n < str.length(); ++n)
    		if (!isAsciiDigit(str.charAt(n)))
    			return false;
    	return true;
    }


    public static boolean isWhitespace(char ch) {
      return Character.isWhitespace(ch);
    }

    public static String sanitize(String s) {
        return sanitizeWith(s, '_');
    }

    /**
     * The prefix is added before a first character that is not a letter or underscore, and any
     * character that is not a letter, digit, '-', '_' or '.' becomes '_'. With prefix '_': 9ab
     * gives _9ab, a b gives a_b, and $x gives __x. Letters and digits are tested through
     * Character, so non-ASCII letters are kept.
     */
    public static String sanitizeWith(String s, char prefix) {
        if (isEmpty(s)) {
            return "";
        }

        StringBuilder buf = new StringBuilder();

        // prefix names that do not start with a letter or underscore
        char c0 = s.charAt(0);
        if (((c0 != '_') && !isLetter(c0))) {
            buf.append(prefix);
        }

        if (isLetter(c0) || isDigit(c0) ||
            (c0 == '-') || (c0 == '_') || (c0 == '.')) {
            buf.append(c0);
        } else {
            buf.append('_');
        }

        for (int i = 1, n = s.length(); i < n; i++) {
            char ch = s.charAt(i);
            if (isLetter(ch) ||
                isDigit(ch) ||
                (ch == '-') || (ch == '_') || (ch == '.')) {
                buf.append(ch);
            } else {
                buf.append('_');
            }
        }

        return buf.toString();
    }
    
    public static boolean isValidDate(String valueString, String format) {
    	try {
        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        	simpleDateFormat.setLenient(false);
        	ParsePosition pos = new ParsePosition(0);
        	// Non-lenient parsing rejects out-of-range fields, and the index check rejects any
        	// unparsed trailing text. Any exception, such as one from a bad pattern or null input,
        	// also gives false.
        	if (simpleDateFormat.parse(valueString, pos) == null || pos.getIndex() != valueString.length())
        		return false;
        } catch (Throwable th) {
    	   return false;
        }
        return true;
    }
    
    /**
     * These factories only build the exception, and callers throw it. The codes group the errors:
     * 1011 covers a missing element, component or field, and 1020 covers both composite
     * mismatches.
     */
    public static DriverException undefinedSegmentError(String tag)
    {
    	return new DriverException(1004, "The segment with tag " + tag + " is not defined in the specified schema." );
    }
    
    public static DriverException error(String message)
    {
    	return new DriverException(1010, message);
    }
    
    public static DriverException missingElementError(String tag, int elementPosition)
    {
    	return new DriverException(1011, "Segment " + tag + " does not have an element at position " + elementPosition);
    }
    
    public static DriverException compositeElementError(String tag, int elementPosition)
    {
    	return new DriverException(1020, "Element at position " + elementPosition + " in segment " + tag + " is a composite structure.");
    }
    
    public static DriverException notCompositeError(String tag, int elementPosition)
    {
    	return new DriverException(1020, "Element at position " + elementPosition + " in segment " + tag + " is not a composite structure.");
    }

    public static DriverException missingComponentError(String tag, int componentPosition)
    {
    	return new DriverException(1011, "Element " + tag + " does not have a component at position " + componentPosition);
    }

    public static DriverException missingFieldError(String segmentTag, String fieldTag)
    {
    	return new DriverException(1011, "Segment " + segmentTag + " does not have a value for field " + fieldTag);
    }

    public static boolean fileExists(String path) {
    	return new File(path).exists();
    }
    
    public static boolean isLetter(char c) {
      return Character.isLetter(c);
    }

    public static boolean isDigit(char c) {
      return Character.isDigit(c);
    }
    
    /**
     * Despite its return type, this method throws instead of returning: code 1000 for an
     * IOException and 1099 for anything else, keeping the cause and its message.
     */
    public static DriverException wrap(Throwable th) {

      if ( th instanceof IOException)
        throw new DriverException(th, 1000, th.getMessage());
      else
        throw new DriverException(th, 1099, th.getMessage());
    }
    
    public static void truncate(StringBuilder builder, int length) {
      // A length above the current one pads the builder with null characters rather than failing.
      builder.setLength(length);
    }

}
