package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/** A statement and its SQL text: what the driver runs. */
public class QuerySource implements Cloneable {
  protected String text;
  protected Command2 command;
  protected StatementType type;
  protected List<Literal> parameters = new ArrayList<Literal>();
  protected List<Literal> literals = new ArrayList<Literal>();

  public QuerySource(Command2 command) {
    this(command == null ? null : command.getText(), command, command == null ? StatementType.UNKNOWN : command.getType());
  }

  public QuerySource(String text, Command2 command, StatementType type) {
    this.text = text;
    this.command = command;
    this.type = type;
  }

  /** Parses one SQL statement. */
  public static QuerySource parse(String sql) throws SqlException {
    QuerySource q = new QuerySource(null, null, StatementType.UNKNOWN);
    SqlParser.parseInto(q, sql, new BigQueryTypeParser());
    return q;
  }

  public static QuerySource fromStatement(Command2 command) {
    return new QuerySource(command);
  }

  public String getText() {
    if (text == null && command != null) return command.toSql();
    return text;
  }

  public String getSql() {
    return getText();
  }

  public Command2 getCommand() {
    return command;
  }

  public Command2 getStatement() {
    return command;
  }

  public Command2 getNode() {
    return command;
  }

  /** The query when the statement is one (SELECT, UNION), else null. */
  public RootNode getRoot() {
    return command instanceof RootNode ? (RootNode) command : null;
  }

  public StatementType getType() {
    return type;
  }

  public StatementType getStatementType() {
    return type;
  }

  /** The table the statement works on. */
  public ConnectionHandle2 getTableHandle() {
    return command == null ? null : command.getTable();
  }

  public ConnectionHandle2 getTable() {
    return getTableHandle();
  }

  /** The parameter markers (? and @name) in the order they appear. */
  public List<Literal> getParameters() {
    return parameters;
  }

  public int getParameterCount() {
    return parameters.size();
  }

  /** The constants and parameter markers of the statement, in the order they appear. */
  public List<Literal> getLiterals() {
    return literals;
  }

  private StatementBase statementOf(StatementType t) {
    return type == t && command instanceof StatementBase ? (StatementBase) command : null;
  }

  public StatementBase getInsert() {
    return statementOf(StatementType.INSERT);
  }

  public StatementBase getUpdate() {
    return statementOf(StatementType.UPDATE);
  }

  public StatementBase getDelete() {
    return statementOf(StatementType.DELETE);
  }

  public StatementBase getExecCall() {
    StatementBase s = statementOf(StatementType.EXEC);
    return s != null ? s : statementOf(StatementType.CALL);
  }

  public CreateSchemaStatement getCreateSchema() {
    return command instanceof CreateSchemaStatement ? (CreateSchemaStatement) command : null;
  }

  public CreateTableStatement getCreateTable() {
    StatementBase s = statementOf(StatementType.CREATE_TABLE);
    return s == null ? null : new CreateTableStatement(s);
  }

  public DropSchemaStatement getDropSchema() {
    return command instanceof DropSchemaStatement ? (DropSchemaStatement) command : null;
  }

  @Override
  public Object clone() {
    QuerySource copy = new QuerySource(text, command == null ? null : (Command2) command.clone(), type);
    copy.parameters = new ArrayList<Literal>(parameters);
    copy.literals = new ArrayList<Literal>(literals);
    return copy;
  }

  @Override
  public String toString() {
    return getText();
  }

  /** The query when the statement is one (SELECT, UNION), else null; same as getRoot(). */
  public RootNode getSelect() {
    return getRoot();
  }

  public ResetClause getResetClause() {
    return command instanceof ResetClause ? (ResetClause) command : null;
  }
}
