package ZenteVan;

/**
 * One token of a SQL statement. {@code text} and {@code value} hold the token's meaning (an
 * identifier or string without its quotes); {@code raw} holds it as written.
 */
public class Token {
  public final TokenKind kind;
  public final String text;
  public final String value;
  public final String raw;
  public final int position;
  public final boolean quoted;

  public Token(TokenKind kind, String text, String raw, int position) {
    this.kind = kind;
    this.quoted = kind == TokenKind.QuotedIdentifier;
    this.text = text;
    this.value = text;
    this.raw = raw;
    this.position = position;
  }

  /** The end-of-statement token. */
  public static Token end(int position) {
    return new Token(TokenKind.Null, "", "", position);
  }

  /** True when this is the given keyword, symbol or unquoted name (case-insensitive). */
  public boolean matches(String s) {
    if (s == null) return false;
    switch (kind) {
      case Identifier:
      case Operator:
      case Punctuation:
        return text.equalsIgnoreCase(s);
      default:
        return false;
    }
  }

  public boolean is(String s) {
    return matches(s);
  }

  public boolean isEnd() {
    return kind == TokenKind.Null;
  }

  public boolean isIdentifier() {
    return kind == TokenKind.Identifier || kind == TokenKind.QuotedIdentifier;
  }

  public boolean isSemicolon() {
    return matches(";");
  }

  public boolean isQuoted() {
    return kind == TokenKind.QuotedIdentifier;
  }

  @Override
  public String toString() {
    return raw;
  }
}
