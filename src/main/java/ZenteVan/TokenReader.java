package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a SQL statement into tokens and walks them. {@link #current()} and {@link #peek()} show the
 * next token without taking it; {@link #next()} takes it.
 */
public class TokenReader {
  private final String sql;
  private final List<Token> tokens;
  private int index = 0;

  public TokenReader(String sql) throws SqlException {
    this.sql = sql == null ? "" : sql;
    this.tokens = tokenize(this.sql);
  }

  protected TokenReader(TokenReader other) {
    this.sql = other.sql;
    this.tokens = other.tokens;
    this.index = other.index;
  }

  public String getText() {
    return sql;
  }

  /** The next token, not taken. */
  public Token current() {
    return tokens.get(Math.min(index, tokens.size() - 1));
  }

  public Token peek() {
    return current();
  }

  /** The token {@code n} places after the next one (0 is the next one). */
  public Token peek(int n) {
    return tokens.get(Math.min(index + n, tokens.size() - 1));
  }

  /** The {@code count} tokens that follow the next one, none taken. */
  public Token[] peekAhead(int count) {
    Token[] result = new Token[count];
    for (int i = 0; i < count; i++) {
      result[i] = peek(i);
    }
    return result;
  }

  /** The token before the next one (the last taken), or null at the start. */
  public Token previous() {
    return index > 0 ? tokens.get(index - 1) : null;
  }

  /** Takes the next token and returns it. */
  public Token next() {
    Token t = current();
    if (index < tokens.size() - 1) {
      index++;
    }
    return t;
  }

  /** Takes the next token, which must be {@code expected}. */
  public Token expect(String expected) throws SqlException {
    Token t = current();
    if (!t.matches(expected)) {
      throw unexpected(t);
    }
    return next();
  }

  /** Takes the next token when it is {@code s}. */
  public boolean accept(String s) {
    if (current().matches(s)) {
      next();
      return true;
    }
    return false;
  }

  public boolean atEnd() {
    return current().isEnd();
  }

  public boolean isAtEnd() {
    return atEnd();
  }

  public int getPosition() {
    return index;
  }

  public void setPosition(int position) {
    this.index = position;
  }

  /** The statement's text from the given token to the current one. */
  public String textFrom(int tokenIndex) {
    int start = tokens.get(tokenIndex).position;
    int end = current().isEnd() ? sql.length() : current().position;
    return sql.substring(start, Math.max(start, end)).trim();
  }

  public SqlException error(String message) {
    return SqlErrors.parseError(message);
  }

  public SqlException syntaxError(String message) {
    return error(message);
  }

  /** The error for a token that does not fit where it stands. */
  public SqlException unexpected(Token t) {
    if (t.isEnd()) {
      return error(ErrorMessages2.format("Syntax error: the statement ended prematurely."));
    }
    return error(ErrorMessages2.format("Syntax error near [{0}]", new Object[] { t.raw }));
  }

  static List<Token> tokenize(String sql) throws SqlException {
    List<Token> list = new ArrayList<Token>();
    int n = sql.length();
    int i = 0;
    while (i < n) {
      char c = sql.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
        while (i < n && sql.charAt(i) != '\n') i++;
        continue;
      }
      if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
        int end = sql.indexOf("*/", i + 2);
        i = end < 0 ? n : end + 2;
        continue;
      }
      int start = i;
      if (Character.isLetter(c) || c == '_' || c == '#') {
        while (i < n && isNamePart(sql.charAt(i))) i++;
        String word = sql.substring(start, i);
        list.add(new Token(TokenKind.Identifier, word, word, start));
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
        while (i < n && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) i++;
        if (i < n && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
          int j = i + 1;
          if (j < n && (sql.charAt(j) == '+' || sql.charAt(j) == '-')) j++;
          if (j < n && Character.isDigit(sql.charAt(j))) {
            i = j;
            while (i < n && Character.isDigit(sql.charAt(i))) i++;
          }
        }
        String num = sql.substring(start, i);
        list.add(new Token(TokenKind.Number, num, num, start));
      } else if (c == '\'') {
        StringBuilder sb = new StringBuilder();
        i++;
        boolean closed = false;
        while (i < n) {
          char d = sql.charAt(i);
          if (d == '\'') {
            if (i + 1 < n && sql.charAt(i + 1) == '\'') {
              sb.append('\'');
              i += 2;
              continue;
            }
            i++;
            closed = true;
            break;
          }
          sb.append(d);
          i++;
        }
        if (!closed) {
          throw unclosed(sql, start);
        }
        list.add(new Token(TokenKind.String, sb.toString(), sql.substring(start, i), start));
      } else if (c == '"' || c == '`' || c == '[') {
        char close = c == '[' ? ']' : c;
        StringBuilder sb = new StringBuilder();
        i++;
        boolean closed = false;
        while (i < n) {
          char d = sql.charAt(i);
          if (d == close) {
            if (i + 1 < n && sql.charAt(i + 1) == close) {
              sb.append(close);
              i += 2;
              continue;
            }
            i++;
            closed = true;
            break;
          }
          sb.append(d);
          i++;
        }
        if (!closed) {
          throw unclosed(sql, start);
        }
        list.add(new Token(TokenKind.QuotedIdentifier, sb.toString(), sql.substring(start, i), start));
      } else if (c == '?') {
        i++;
        list.add(new Token(TokenKind.Parameter, "?", "?", start));
      } else if (c == '@' || (c == ':' && i + 1 < n && Character.isLetter(sql.charAt(i + 1)))) {
        i++;
        if (c == '@' && i < n && sql.charAt(i) == '@') i++;
        while (i < n && (isNamePart(sql.charAt(i)) || sql.charAt(i) == '.')) i++;
        String name = sql.substring(start, i);
        if (name.length() == 1 || name.equals("@@")) {
          throw unknown(sql, start);
        }
        list.add(new Token(TokenKind.Parameter, name, name, start));
      } else {
        String op = operatorAt(sql, i);
        if (op == null) {
          throw unknown(sql, start);
        }
        i += op.length();
        boolean punct = op.equals(",") || op.equals("(") || op.equals(")") || op.equals(".") || op.equals(";");
        list.add(new Token(punct ? TokenKind.Punctuation : TokenKind.Operator, op, op, start));
      }
    }
    list.add(Token.end(n));
    return list;
  }

  private static final String[] OPERATORS = { "<>", "!=", "<=", ">=", "||", "::", "=", "<", ">", "+", "-", "*", "/", "%",
      ",", "(", ")", ".", ";", "&", "|", "^", "~", "]" };

  private static String operatorAt(String sql, int i) {
    for (String op : OPERATORS) {
      if (sql.startsWith(op, i)) {
        return op.equals("]") ? null : op;
      }
    }
    return null;
  }

  private static boolean isNamePart(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
  }

  private static SqlException unclosed(String sql, int start) {
    String rest = sql.substring(start);
    if (rest.length() > 20) rest = rest.substring(0, 20);
    return SqlErrors.parseError(ErrorMessages2.format("Unclosed quotation mark near [{0}] at position {1}.",
        new Object[] { rest, String.valueOf(start) }));
  }

  private static SqlException unknown(String sql, int start) {
    return SqlErrors.parseError(ErrorMessages2.format("Unknown token [{0}] at position {1}.",
        new Object[] { String.valueOf(sql.charAt(start)), String.valueOf(start) }));
  }
}
