package ZenteVan;

/** How a SQL dialect writes identifiers and parameter markers. */
public class ParserOptions {
  /** Identifiers in brackets when quoted, ? for parameters. */
  public static final ParserOptions DEFAULT = new ParserOptions("[%s]", "?", false, false, false, false, false);

  private String identifierFormat;
  private final String parameterFormat;
  private final boolean namedParameters;
  private boolean quoteIdentifiers;

  /**
   * @param identifierFormat how a quoted identifier is written (%s stands for the name), empty for no quoting
   * @param parameterFormat how a parameter marker is written ({0} stands for the name)
   * @param namedParameters whether parameters are written by name
   * @param quoteIdentifiers whether identifiers are quoted
   * @param dialectFlags further flags of the dialect, which the writers do not read
   */
  public ParserOptions(String identifierFormat, String parameterFormat, boolean namedParameters,
      boolean quoteIdentifiers, boolean... dialectFlags) {
    this.identifierFormat = identifierFormat == null ? "" : identifierFormat;
    this.parameterFormat = parameterFormat;
    this.namedParameters = namedParameters;
    this.quoteIdentifiers = quoteIdentifiers;
  }

  public String getIdentifierFormat() {
    return identifierFormat;
  }

  public void setIdentifierFormat(String identifierFormat) {
    this.identifierFormat = identifierFormat == null ? "" : identifierFormat;
  }

  public boolean isQuoteIdentifiers() {
    return quoteIdentifiers;
  }

  public void setQuoteIdentifiers(boolean quoteIdentifiers) {
    this.quoteIdentifiers = quoteIdentifiers;
  }

  public String getParameterFormat() {
    return parameterFormat;
  }

  public boolean isNamedParameters() {
    return namedParameters;
  }

  /** The identifier as the dialect writes it. */
  public String quoteIdentifier(String name) {
    if (name == null || !quoteIdentifiers || identifierFormat.isEmpty()) return name;
    return String.format(identifierFormat, name);
  }
}
