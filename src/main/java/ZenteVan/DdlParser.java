package ZenteVan;

import java.util.ArrayList;

/**
 * Static helpers that read column definitions from DDL tokens and write them back as SQL text.
 */
public class DdlParser {

  // Parse column type information
  public static TypeSpec parseColumnType(TokenStream tokens, String[] supportedTypes) throws Exception {

    String typeName = null;
    String colType = null;

    // Get column type
    final Token tokType = tokens.next();


    // With a list, only listed types are accepted; a null list accepts any single token as the
    // type name.
    if (supportedTypes != null) {

      // Check a supported type info string
      tokens.peek();
      boolean supportedFound = false;
      for (int i = 0; i < supportedTypes.length; i++) {
        String type = supportedTypes[i];

        // Does the type name include spaces?
        int spaceCount = countChar(type, ' ');
        // Single-word entries compare with the first token only, and the loop goes on after a
        // match, so a later multi-word entry can still match and replace it.
        if (spaceCount <= 0) {
          // Test for simple comparison first
          if (StringUtil.textEquals(tokType.text, type)) {
            colType = type;
            supportedFound = true;
          }
          continue;
        }

        // Now we can compare multi-word typed
        Token[] words = tokens.peekAhead(spaceCount);
        String typeVal = DdlParser.joinTokens(words);
        if (StringUtil.textEquals(type, tokType.text + " " + typeVal)) {

          // Data type is found, consume all the tokens in the type info
          colType = type;
          supportedFound = true;
          // The first word was already taken by next(), so only the remaining words are consumed;
          // "DOUBLE PRECISION" consumes one more token.
          for (int n = 0; n < spaceCount; n++) {
            tokens.next();
          }

          break; // Scan complete
        }

      } // Check each supported type

      if (supportedFound) {
        typeName = colType;
      }

    } else {
      // Any string is valid
      typeName = tokType.text;
    }


    // Also reached when a list was given but none of its entries matched.
    if (typeName == null) {
      throw SqlErrors.parseError("Invalid data type formatter.");
    }


    // Next token
    final Token nextToken = tokens.peek();

    // Get type numbers
    ArrayList<String> numbers = new ArrayList<String>();

    // Arguments are optional; without an opening bracket the spec gets an empty argument array.
    if (nextToken.matches("(")) {
      tokens.next(); // Consume token

      // Scan to end of context
      while (!tokens.atEnd()) {

        // Add formatter
        Token tokNum = tokens.next();
        // A token of kind Null inside the brackets is rejected as a malformed argument list.
        if (tokNum.kind == TokenKind.Null) {
          throw SqlErrors.parseError("Invalid data type formatter.");
        }

        // Accept formatter separators
        if (tokNum.matches(",")) tokNum = tokens.next();

        // Accept end of context, add formatter value
        if (tokNum.matches(")")) break;

        // Commas are skipped and the closing bracket ends the loop, so "(10, 2)" adds "10" and
        // "2".
        numbers.add(tokNum.text); // Add formatter

      }
    }

    return new TypeSpec(typeName, numbers.toArray(new String[numbers.size()]));

  } // Parse type


  // Format type information
  public static String formatType(String typeName, String precision, String scale) {

    // Scale is written only when precision is present: ("DECIMAL","10","2") gives DECIMAL(10,2),
    // while ("DECIMAL","","2") gives DECIMAL.
    if (StringUtil.isEmpty(precision)) {
    return typeName;
    } else if (StringUtil.isEmpty(scale)) {
    return typeName + "(" + precision + ")";
    } else {
    return typeName + "(" + precision + "," + scale + ")";
  }

  } // Format type info


  // Format a column
  public static String formatColumn(ColumnDefinition col, ParserOptions opts) {

    // Each part is preceded by a space, so the result always starts with one.
    final StringBuilder sql = new StringBuilder();

    // Column identifier
    sql.append(" ").append(opts.quoteIdentifier(BaseSqlWriter.escape(col.name, opts)));

    // Type and formatter
    sql.append(" ").append(DdlParser.formatType(col.typeName, col.precision, col.scale));


    // Column options
    if (col.primaryKey == true){
      sql.append(" PRIMARY KEY");
    }
    if (col.nullable == false){
      sql.append(" NOT NULL");
    }


    // Column default value
    if (!StringUtil.isEmpty(col.defaultValue)) {
      // The default text is appended as given, without quoting.
      sql.append(" DEFAULT ").append(col.defaultValue);
    }


  return sql.toString();
  } // Format column


  // Parse column information
  public static ColumnDefinition parseColumn(TokenStream tokens, String[] colTypes,
    AbstractExpressionVisitor context) throws Exception {

    // Column name
    final Token tokColumn = tokens.next();

    final ColumnDefinition column = new ColumnDefinition();

    column.name = DdlParser.resolveName(tokColumn, context);

    // Column type
    final TypeSpec type = parseColumnType(tokens, colTypes);

    column.typeName = type.getName();
    // The first argument is precision and the second is scale; any further arguments are ignored.
    if (type.getArguments().length >= 1) column.precision = type.getArguments()[0];
    if (type.getArguments().length >= 2) column.scale = type.getArguments()[1];


    // PRIMARY KEY and NOT NULL may come in any order and may repeat; the first other token ends
    // the loop and is left unconsumed.
    while (true) {

      final Token tokop = tokens.peek();


      // Primary Key
      if (tokop.matches("PRIMARY")) {

        tokens.next(); // consume PRIMARY
        tokens.expect("KEY"); // KEY

        column.primaryKey = true;
        continue;
      }


      // Not Null
      if (tokop.matches("NOT")) {

        tokens.next(); // consume NOT
        tokens.expect("NULL");

        column.nullable = false;
        continue;
      }


      break;
    }

  return column;
  } // Parse column


  // Determine remote name from given token object
  public static String resolveName(Token token, AbstractExpressionVisitor context) throws Exception {

    String name = null;

    // Map name using the given execution context
    if (context != null) name = context.mapName(token);

    // An empty mapping result falls back to the token text, just as a missing context does.
    if (StringUtil.isEmpty(name)) {
      // No name mapping given, use identifier name
      name = token.text;
    }

    return name;
  }


  // Generate an expression list formatter
  public static String formatExpressionList(FunctionCall node, QueryBuilder builder) throws Exception {

    final StringBuilder output = new StringBuilder();
    final ExpressionList expressions = node.getArguments();

    // No expressions?
    if (expressions.size() == 0) {
      // Null, not "()", tells the caller there is nothing to format.
      return null;
    }


    // Comma separated expressions in brackets
    output.append("(");

    for (int i = 0; i < expressions.size(); i++) {
      final Expression2 expr = (Expression2) expressions.get(i);

      if (i > 0) {
        output.append(", ");
      }

      output.append(builder.build(expr));
    }

    output.append(")");

    return output.toString();
  } // Format expression list


  // Generate a collation formatter
  public static String formatCollation(FunctionCall node, QueryBuilder builder) throws Exception {

    final StringBuilder output = new StringBuilder();
    final ExpressionList expressions = node.getArguments();

    // No expressions?
    if (expressions.size() == 0) {
      return null;
    }


    // Formatter, collation type
    output.append( builder.build((Expression2) expressions.get(0)) );
    output.append(" collate ");

    // Only the second argument is used as the collation name; it must be a Literal or the cast
    // throws.
    if (expressions.size() >= 2) {
      output.append(((Literal) expressions.get(1)).asString());
    } else {
      // Append default collation type
      output.append("utf8mb4_unicode_ci");
    }

    return output.toString();
  } // Format collation list




  // Count char occurrences
  private static int countChar(String input, char ch) {

    int count = 0;
    // Null input counts as zero occurrences.
    if (input == null) return count;

    // Check each character
    for (int i = 0; i < input.length(); i++) {
      if (ch == input.charAt(i)) count++;
    }

    return count;
  }


  // Build a single string from words
  private static String joinTokens(Token[] words) {

    // No words join to an empty string.
    if ((words == null) || (words.length == 0)) return "";

    final StringBuilder typeInfo = new StringBuilder();

    for (int i = 0; i < words.length; i++) {
      if (i != 0) typeInfo.append(" ");
      typeInfo.append(words[i].text);
    }
    return typeInfo.toString();
  } // Join words to string

} // End DdlParser
