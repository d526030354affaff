package ZenteVan;

/**
 * RESET target [ALL | CURRENT]: makes the session forget what it keeps for the target (RESET
 * CREDENTIALS: the OAuth state of the session's queries, see OAuthCredentialsReset). ALL also
 * forgets every token the session's token provider keeps, CURRENT its current token.
 */
public class ResetClause extends Command2 {

    public ResetClause(TokenReader parser, Object query) throws Exception {
        super(query);
        parser.expect("RESET");
        Token token = parser.next();
        if (token.isEnd()) {
            throw parser.unexpected(token);
        }
        target = token.value;
        if (parser.accept("ALL")) {
            clearAll = true;
        } else if (parser.accept("CURRENT")) {
            clearCurrent = true;
        }
        if (!parser.isAtEnd() && !parser.current().isSemicolon()) {
            throw parser.unexpected(parser.current());
        }
    }

    private ResetClause(Object query) {
        super(query);
    }

    public String getTarget() {
        return target;
    }

    public boolean isClearAll() {
        return clearAll;
    }

    public boolean isClearCurrent() {
        return clearCurrent;
    }

    @Override
    public Object clone() {
        ResetClause clause = new ResetClause(null);
        clause.copyFrom(this);
        return clause;
    }

    @Override
    protected void copyFrom(Command2 source) {
        super.copyFrom(source);
        ResetClause clause = (ResetClause) source;
        target = clause.target;
        clearAll = clause.clearAll;
        clearCurrent = clause.clearCurrent;
    }

    private String target = null;

    private boolean clearAll = false;

    private boolean clearCurrent = false;
}
