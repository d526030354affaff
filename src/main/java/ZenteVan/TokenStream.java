package ZenteVan;

/** The tokens of a SQL text, read one by one (see {@link TokenReader}); the parser's and DDL helpers' input. */
public class TokenStream extends TokenReader {

  public TokenStream(String sql) throws SqlException {
    super(sql);
  }

  public TokenStream(TokenReader reader) {
    super(reader);
  }

  /** The next token, which must be a name. */
  public Token nextIdentifier() throws SqlException {
    Token t = next();
    if (!t.isIdentifier()) throw unexpected(t);
    return t;
  }
}
