/*
 * String helpers. escapeBackslashes puts a backslash before each character the CharScanner finds
 * in its special-character set. unescapeBackslashes replaces each two-character escape sequence
 * found with the scanner's matched text. isValidFilePath tries to parse the path with java.nio.
 * Both escape methods return the input itself when it is null, empty or has no match, and allocate
 * a builder only on the first hit.
 */
package ZenteVan;

class StringEscapeUtil {
  public static String escapeBackslashes(String escaped) {
    if (escaped == null || escaped.length() == 0) {
      return escaped;
    }

    int start = 0;
    int idx;
    CharScanner escapedEscapeCh = new CharScanner(escaped, CharScanner.SPECIAL_CHARS);
    StringBuilder sb = null;
    while ((idx = escapedEscapeCh.find(start, false)) > -1) {
      if (sb == null) {
        sb = new StringBuilder(escaped.length() * 2);
      }

      // The text up to the match is copied, followed by a backslash and the matched character;
      // scanning resumes just after that character.
      sb.append(escaped, start, idx);
      sb.append('\\').append(escapedEscapeCh.matched());
      start = idx + 1;
    }

    if (sb != null) {
      sb.append(escaped, start, escaped.length());
      return sb.toString();
    } else {
      return escaped;
    }
  }

  public static String unescapeBackslashes(String escaped) {
    if (escaped == null || escaped.length() == 0) {
      return escaped;
    }

    int start = 0;
    int idx;
    CharScanner escapedEscapeCh = new CharScanner(escaped, CharScanner.ESCAPE_SEQUENCES);
    StringBuilder sb = null;
    while ((idx = escapedEscapeCh.find(start, true)) > -1) {
      if (sb == null) {
        sb = new StringBuilder(escaped.length() * 2);
      }
      sb.append(escaped, start, idx);
      sb.append(escapedEscapeCh.matched());
      start = idx + 2; // skip the escape sequence on the next iteration
    }
    if (sb != null) {
      // The text after the last match is appended to finish the result.
      sb.append(escaped, start, escaped.length());
      return sb.toString();
    } else {
      return escaped;
    }
  }

  public static boolean isValidFilePath(String filePath) {
    boolean isValid = true;
    try {
      java.nio.file.Paths.get(filePath);
    } catch (Exception ex) {
      isValid = false;
    }
    if (StringUtil.matches(StringUtil.getOsName(), "Windows"))
      if (isValid) {
        return false;
      }
    return true;
  }
}
