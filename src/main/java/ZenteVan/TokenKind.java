package ZenteVan;

/** The kinds of token the SQL tokenizer produces; Null marks the end of the statement. */
public enum TokenKind {
  Null,
  Identifier,
  QuotedIdentifier,
  String,
  Number,
  Parameter,
  Operator,
  Punctuation
}
