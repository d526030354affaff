package ZenteVan;

/**
 * Finds, in a text, the characters that are escaped with a backslash
 * (SPECIAL_CHARS) or the backslash escape sequences standing for them
 * (ESCAPE_SEQUENCES: a backslash followed by one of those characters).
 */
class CharScanner {
  /** The characters escapeBackslashes prefixes with a backslash. */
  public static final char[] SPECIAL_CHARS = { '\\', '"' };

  /** The characters that may follow a backslash in an escape sequence. */
  public static final char[] ESCAPE_SEQUENCES = { '\\', '"' };

  private final String text;
  private final char[] chars;
  private char matched;

  public CharScanner(String text, char[] chars) {
    this.text = text;
    this.chars = chars;
  }

  /**
   * Returns the index of the next match at or after start, or -1. With
   * sequence set a match is a backslash followed by one of the characters
   * (matched() is that character), else it is one of the characters itself.
   */
  public int find(int start, boolean sequence) {
    for (int i = Math.max(start, 0); i < text.length(); i++) {
      char ch = text.charAt(i);
      if (sequence) {
        if (ch == '\\' && i + 1 < text.length() && isOneOf(text.charAt(i + 1))) {
          matched = text.charAt(i + 1);
          return i;
        }
      } else if (isOneOf(ch)) {
        matched = ch;
        return i;
      }
    }
    return -1;
  }

  /** The character of the last match. */
  public char matched() {
    return matched;
  }

  private boolean isOneOf(char ch) {
    for (char c : chars) {
      if (c == ch) {
        return true;
      }
    }
    return false;
  }
}
