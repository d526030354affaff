package ZenteVan;

import java.sql.Types;

public class PassthroughQueryBinder {
    private String query;
    private int position;
    private int paramIndex;
    private StringBuilder output;
    private QuerySettings params;
    private boolean rawStrings;

    public PassthroughQueryBinder(String query, QuerySettings params, boolean rawStrings) {
        this.query = query;
        this.position = 0;
        this.paramIndex = 1;
        this.output = new StringBuilder();
        this.params = params;
        this.rawStrings = rawStrings;
    }

    public String build() throws SqlException {
        // With no parameters the query comes back unchanged, markers included.
        if (this.params == null || this.params.size() == 0) {
            return this.query;
        }
        while (!isAtEnd()) {
            char peek = this.query.charAt(this.position);
            if (peek == '@') {
                readNamedParameter();
            } else if (peek == '?') {
                appendPositionalParameter();
            } else if (peek == '`') {
                readQuotedIdentifier();
            } else if (peek == '\"') {
                readQuotedLiteral('\"');
            } else if (peek == '\'') {
                readQuotedLiteral('\'');
            } else if (peek == '/') {
                readBlockComment();
            } else if (peek == '-') {
                readLineComment();
            } else if (peek != '#') {
                this.position++;
                this.output.append(peek);
            } else {
                readHashComment();
            }
        }
        return this.output.toString();
    }

    private void appendParameter(String name, int position) throws SqlException {
        int index = 1;
        for (Parameter param : this.params) {
            // A parameter is chosen when StringUtil.o accepts its name, or for a positional marker
            // when its 1-based place in the list equals position; the first hit wins. Named
            // markers pass -1, so only the name counts for them.
            boolean hit = StringUtil.o(name, param.getName()) || (position > 0 && index == position);
            index++;
            if (hit) {
                // A null value is written as the bare keyword null, whatever its SQL type.
                if (param.getValue() == null) {
                    this.output.append("null");
                    return;
                }
                String value = param.getValueAsString();
                // With rawStrings, VARCHAR values are inserted with no quotes and no escaping.
                if (this.rawStrings && param.getSqlType() == Types.VARCHAR) {
                    this.output.append(value);
                    return;
                }
                switch (param.getSqlType()) {
                    // Numeric and boolean types are inserted unquoted in their string form.
                    case Types.TINYINT:
                    case Types.BIGINT:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                    case Types.FLOAT:
                    case Types.DOUBLE:
                    case Types.BOOLEAN:
                        this.output.append(value);
                        return;
                    case Types.DATE:
                        // Date and time values are parsed from their string form as "UNIX" and
                        // re-emitted quoted in a fixed layout, for example 'yyyy-MM-dd' for DATE.
                        DateTimeValue date = DateTimeValue.parse(value, "UNIX");
                        this.output.append("'");
                        this.output.append(date.format("yyyy-MM-dd"));
                        this.output.append("'");
                        return;
                    case Types.TIME:
                        DateTimeValue time = DateTimeValue.parse(value, "UNIX");
                        this.output.append("'");
                        this.output.append(time.format("HH:mm:ss.SSSSSS"));
                        this.output.append("'");
                        return;
                    case Types.TIMESTAMP:
                        DateTimeValue timestamp = DateTimeValue.parse(value, "UNIX");
                        this.output.append("'");
                        this.output.append(timestamp.format("yyyy-MM-dd HH:mm:ss.ffffff", true));
                        this.output.append("'");
                        return;
                    default:
                        // Every other type becomes a quoted string, so a value O'Brien is written
                        // as 'O\'Brien'.
                        this.output.append("'");
                        // backslashes are escaped first so a value cannot end the literal early
                        this.output.append(value.replace("\\", "\\\\").replace("'", "\\'"));
                        this.output.append("'");
                        return;
                }
            }
        }
        // A marker with no matching parameter stops binding with an SqlException.
        throw ExceptionFactory.create(new ErrorInfo2("Could not bind parameter " + name + " in passthrough query"));
    }

    private void readNamedParameter() throws SqlException {
        this.position++;
        // An '@' at the very end of the query is copied unchanged.
        if (isAtEnd()) {
            this.output.append('@');
            return;
        }
        char peek = ' ';
        StringBuilder nameBuilder = new StringBuilder();
        while (!isAtEnd()) {
            peek = this.query.charAt(this.position);
            // The name collects letters and digits only; for "@id," the name is "id" and the comma
            // is left for the main loop.
            if (!Character.isLetterOrDigit(peek)) {
                break;
            }
            nameBuilder.append(peek);
            this.position++;
        }
        String name = nameBuilder.toString();
        // When StringUtil.K holds for the collected name, only the '@' is written and scanning
        // goes on from the current cursor.
        if (StringUtil.K(name)) {
            this.output.append("@");
        } else {
            appendParameter(name, -1);
        }
    }

    private void appendPositionalParameter() throws SqlException {
        // Positional markers are numbered 1, 2, 3 in the order they appear outside quotes and
        // comments, and the number doubles as the lookup name.
        this.position++;
        appendParameter(this.paramIndex + "", this.paramIndex);
        this.paramIndex++;
    }

    private void readQuotedLiteral(char delim) throws SqlException {
        this.position++;
        this.output.append(delim);
        String multiCharDelim = "" + delim + delim;
        String tripleCharDelim = "" + delim + delim + delim;
        boolean multiChar = false;
        // Two more delimiters right after the opening one switch to triple-quoted mode, which ends
        // only at the next run of three, so '''a'b''' stays one literal.
        if (matchString(multiCharDelim)) {
            multiChar = true;
            this.output.append(multiCharDelim);
        }
        boolean escape = false;
        while (!isAtEnd()) {
            if (!escape) {
                if (multiChar && matchString(tripleCharDelim)) {
                    this.output.append(tripleCharDelim);
                    return;
                } else if (!multiChar && matchChar(delim)) {
                    this.output.append(delim);
                    return;
                } else if (matchChar('\\')) {
                    this.output.append("\\");
                    escape = true;
                } else {
                    copyChar();
                }
            } else {
                escape = false;
                copyChar();
            }
        }
        // A literal still open at the end of the query is an error.
        throw ExceptionFactory.create(new ErrorInfo2("Could not process passthrough query: string was not terminated before query ended"));
    }

    private void readQuotedIdentifier() throws SqlException {
        this.position++;
        this.output.append('`');
        while (!isAtEnd()) {
            if (matchChar('`')) {
                this.output.append('`');
                return;
            }
            copyChar();
        }
        throw ExceptionFactory.create(new ErrorInfo2("Could not process passthrough query: quoted identifier was not terminated before query ended"));
    }

    private void readLineComment() {
        this.position++;
        this.output.append("-");
        // A single '-' is copied alone; "--" starts a comment copied up to and including the first
        // CR or LF, and a comment reaching the end of the query needs no line break.
        if (!matchChar('-')) {
            return;
        }
        this.output.append("-");
        while (!isAtEnd()) {
            if (matchChar('\r')) {
                this.output.append('\r');
                return;
            } else if (matchChar('\n')) {
                this.output.append('\n');
                return;
            } else {
                copyChar();
            }
        }
    }

    private void readHashComment() {
        this.position++;
        this.output.append("#");
        while (!isAtEnd()) {
            if (matchChar('\r')) {
                this.output.append('\r');
                return;
            } else if (matchChar('\n')) {
                this.output.append('\n');
                return;
            } else {
                copyChar();
            }
        }
    }

    private void readBlockComment() throws SqlException {
        this.position++;
        this.output.append('/');
        if (!matchChar('*')) {
            return;
        }
        this.output.append("*");
        while (!isAtEnd()) {
            if (matchString("*/")) {
                this.output.append("*/");
                return;
            }
            copyChar();
        }
        throw ExceptionFactory.create(new ErrorInfo2("Could not process passthrough query: block comment was not terminated before end of query"));
    }

    private void copyChar() {
        char peek = this.query.charAt(this.position);
        this.output.append(peek);
        this.position++;
    }

    private boolean isAtEnd() {
        // Uses equality because the cursor only moves one character at a time or by a
        // bounds-checked matchString, so it never passes the length.
        return this.position == this.query.length();
    }

    private boolean matchChar(char matchChar) {
        if (isAtEnd() || this.query.charAt(this.position) != matchChar) {
            return false;
        }
        this.position++;
        return true;
    }

    private boolean matchString(String matchingString) {
        // Works on a local cursor and commits it only after a full match, so a partial match
        // leaves the position where it was.
        int position = this.position;
        for (int i = 0; i < matchingString.length(); i++) {
            if (position >= this.query.length()) {
                return false;
            }
            if (matchingString.charAt(i) != this.query.charAt(position)) {
                return false;
            }
            position++;
        }
        this.position = position;
        return true;
    }
}
