/*
 * Parses a cache clause from a token stream into one of four settings: a connection-only flag, a
 * schema-only flag, a maximum connection count, or a cache name. The public constructor runs parse
 * right away, and the getters return what parse stored. clone creates an empty instance through
 * the private constructor and then copies the four fields on top of the base state.
 */
package ZenteVan;

public class CacheClause extends Command2 {

    public CacheClause(TokenReader parser, Object query) throws Exception {
        super(query);
        parse(parser);
    }

    private CacheClause(Object query) {
        super(query);
    }

    /**
     * The first next call steps past the current token, and the branch then depends on the token
     * after it. "CONNECTION SCHEMA CACHE" sets connectionOnly and "SCHEMA CACHE" sets schemaOnly,
     * with expect consuming each required keyword.
     */
    public void parse(TokenReader parser) throws Exception {
        parser.next();
        Token token = parser.current();
        if (token.matches("CONNECTION")) {
            parser.next();
            parser.expect("SCHEMA");
            parser.expect("CACHE");
            connectionOnly = true;
        } else if (token.matches("SCHEMA")) {
            parser.next();
            parser.expect("CACHE");
            schemaOnly = true;
        } else if (token.matches("MAX")) {
            parser.next();
            parser.expect("CONNECTIONS");

            // The token returned by next must parse as an int. Any failure, such as a non-numeric
            // word, is rethrown as a syntax error that quotes that token.
            try {
                token = parser.next();
                maxConnections = Integer.parseInt(token.value);
            }
            catch (Exception e) {
                throw parser.syntaxError(ErrorMessages2.format("Syntax error near [{0}]. " +
                        "Expected an integer value.", new Object[] {token.value}));
            }
        } else {
            // Any other word becomes the cache name, and the clause must end right after it, so a
            // second word after the name raises a syntax error.
            parser.next();
            cacheName = token.value;

            if (!parser.isAtEnd()) {
                throw parser.syntaxError(ErrorMessages2.format("Syntax error near [{0}]", new Object[] {token.value}));
            }
        }
    }

    public boolean isSchemaOnly() {
        return schemaOnly;
    }

    public boolean isConnectionOnly() {
        return connectionOnly;
    }

    public String getCacheName() {
        return cacheName;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    @Override
    public Object clone() {
        // The private constructor parses nothing, so the copy gets its values only from copyFrom.
        CacheClause clause = new CacheClause(null);
        clause.copyFrom(this);
        return clause;
    }

    @Override
    protected void copyFrom(Command2 source) {
        super.copyFrom(source);
        CacheClause clause = (CacheClause) source;
        schemaOnly = clause.schemaOnly;
        maxConnections = clause.maxConnections;
        connectionOnly = clause.connectionOnly;
        cacheName = clause.cacheName;
    }

    @Override
    public void accept(StatementVisitor visitor) throws Exception {

    }

    private boolean schemaOnly = false;

    private boolean connectionOnly = false;
    private String cacheName = null;

    /**
     * Stays -1 unless the MAX CONNECTIONS branch ran, so -1 means no limit was given.
     */
    private int maxConnections = -1;

}
