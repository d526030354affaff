package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Primary key columns per table, read from a text option, with an optional "*" rule for any table
 * not listed.
 */
public class PrimaryKeyIdentifiers {
  
  
  // Connection defaults
  private final String catalog;
  private final String schema;
  
  // Data
  private String[] defaultKeys;
  private HashMap<String,String[]> keysByTable; // "catalog\nschema\ntable" -> keys
  
  
  // Constructor
  public PrimaryKeyIdentifiers(String defaultCatalog, String defaultSchema) {
    this.catalog = defaultCatalog;
    this.schema = defaultSchema;
    this.defaultKeys = null;
    this.keysByTable = new HashMap<String,String[]>();
  }
  
  
  // Return columns of key for a given catalog, schema, and table
  // return null if there are no keys
  public String[] getKeys(String catalog, String schema, String table) {
    // Lookup is exact on all three parts; defaults are only filled in when rules are parsed, so
    // callers must pass full names.
    final String slot = this.buildKey(catalog, schema, table);
    if (this.keysByTable.containsKey(slot)) {
      return this.keysByTable.get(slot);
    } else {
      // Tables without their own rule get the star rule's columns, or null when there is no star
      // rule.
      return this.defaultKeys;
    }
  }
  
  
  
  // Parse key definition(s) and store keys
  public void parse(String keyInfo) throws SqlException {
    
    // A null or empty option leaves the existing rules as they are; repeated calls add to or
    // replace rules.
    if (StringUtil.isEmpty(keyInfo)) return;
    
    try {
      
      
      // Read key items
      final TokenStream tokens = new TokenStream(keyInfo);
      
      
      boolean ruleReady = false; // a rule was read and no semicolon has followed yet
      
      
      // Each key source
      while (!tokens.atEnd()) {
        
        final Token tokSource = tokens.peek();
        if (tokSource.isSemicolon()) {
          tokens.next(); // Consume
          ruleReady = false;
          continue;
        }
        
        // Ready to begin rule?
        if (!ruleReady) {
          // Two rules with no semicolon between them are rejected.
          ruleReady = true;
        } else {
          throw ErrorBuilder.create(ErrorCategory.CORE,
            "PrimaryKeyIdentifiers must have semicolons between rules");
        }
        
        // Parse table pattern
        String[] srcParts = null;
        ArrayList<String> keyColumns = new ArrayList<String>();
        
        // Only an unquoted * is the default rule; a quoted "*" is read as a table name.
        if (tokSource.matches("*") && !tokSource.quoted) {
          // Global default key
          if (this.defaultKeys != null) {
            throw ErrorBuilder.create(ErrorCategory.CORE,
              "PrimaryKeyIdentifiers cannot contain multiple star entries");
          }
          tokens.next(); // Source key
        } else {
          // Table pattern - [[catalog.]schema.]table
          
          // Build table identifier
          srcParts = ExpressionUtil.parseQualifiedName(tokens).getParts();
          
          if (srcParts.length > 3) { // Too many parts?
            throw ErrorBuilder.create(ErrorCategory.CORE,
              "PrimaryKeyIdentifiers table pattern [" + StringUtil.join(".", srcParts) +
              "] must have one of these forms: catalog.schema.table schema.table table");
          }
          
          // Complete missing parts with defaults
          if (StringUtil.isEmpty(srcParts[0])) srcParts[0] = this.catalog;
          if (StringUtil.isEmpty(srcParts[1])) srcParts[1] = this.schema;
          // After defaults are applied, all three parts must be non-empty, since stored keys use
          // the full catalog, schema and table.
          if (StringUtil.isEmpty(srcParts[2])) { // Table name missing?
            throw ErrorBuilder.create(ErrorCategory.CORE,
              "PrimaryKeyIdentifiers table pattern [" + StringUtil.join(".", srcParts) +
              "] must have a table name");
          }
          
          if (StringUtil.isEmpty(srcParts[0])) { // Catalog missing?
            throw ErrorBuilder.create(ErrorCategory.CORE,
              "PrimaryKeyIdentifiers table pattern [" + StringUtil.join(".", srcParts) +
              "] must have a catalog because the connection does not have one");
          }
          
          if (StringUtil.isEmpty(srcParts[1])) { // Schema missing?
            throw ErrorBuilder.create(ErrorCategory.CORE,
              "PrimaryKeyIdentifiers table pattern [" + StringUtil.join(".", srcParts) +
              "] must have a schema because the connection does not have one");
          }
          
        } // End parse table pattern
        
        // Read key definition
        tokens.expect("=");
        
        // False before the first column, so no leading comma is expected; every later column needs
        // one.
        boolean readyToken = false;
        // A rule with nothing after "=" stores an empty key array, not null.
        while (!tokens.atEnd()) {
          
          if (tokens.peek().isSemicolon()) {
            // End of rule
            break;
          }
          
          // Read comma separator between columns
          if (readyToken) tokens.expect(",");
          
          // Read column name token
          readyToken = true; // does not have leading comma
          final Token tokCol = tokens.nextIdentifier();
          final String column = tokCol.text;
          // Duplicates within one rule are rejected; the comparison is case-sensitive on the token
          // text.
          if (keyColumns.contains(column)) {
            throw ErrorBuilder.create(ErrorCategory.CORE,
              "PrimaryKeyIdentifiers table has duplicate key [" + column + "]");
          }
          keyColumns.add(column);
          
        } // Next column
        final String[] columns = (String[]) keyColumns.toArray(new String[keyColumns.size()]);
        
        
        // Store rule
        if (srcParts == null) {
          this.defaultKeys = columns;
        } else {
          // Joining with newlines gives the same string as buildKey, so getKeys finds this entry;
          // a later rule for the same table replaces it.
          this.keysByTable.put(StringUtil.join("\n", srcParts), columns);
        }
        // Stays true, so only a semicolon lets the next rule start.
        ruleReady = true;
        
      } // Next rule
      
    } catch (Exception e) {
      // Every failure, including token errors, is rethrown with the option name in the message.
      throw ErrorBuilder.wrap(e,
        new ErrorInfo2(ErrorCategory.CORE,
        "Could not process PrimaryKeyIdentifiers option: " + StringUtil.describe(e)));
    }
    
  } // End parse
  
  
  // Private helper method to create key from given components
  private String buildKey(String catalog, String schema, String table) {
    return new StringBuilder()
      .append(catalog)
      .append("\n")
      .append(schema)
      .append("\n")
      .append(table)
      .toString();
  }
  
  
}
