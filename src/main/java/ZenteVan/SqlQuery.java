package ZenteVan;

import java.util.ArrayList;

/** A parsed SQL statement (see {@link QuerySource}). */
public class SqlQuery extends QuerySource {

  public SqlQuery(Command2 command) {
    super(command);
  }

  public SqlQuery(String text, Command2 command, StatementType type) {
    super(text, command, type);
  }

  /** Parses {@code sql}. */
  public SqlQuery(String sql) throws SqlException {
    super(null, null, StatementType.UNKNOWN);
    SqlParser.parseInto(this, sql, new BigQueryTypeParser());
  }

  public static SqlQuery parse(String sql) throws SqlException {
    return new SqlQuery(sql);
  }

  public static SqlQuery of(String sql) throws SqlException {
    return new SqlQuery(sql);
  }

  @Override
  public Object clone() {
    SqlQuery copy = new SqlQuery(text, command == null ? null : (Command2) command.clone(), type);
    copy.parameters = new ArrayList<Literal>(parameters);
    copy.literals = new ArrayList<Literal>(literals);
    return copy;
  }
}
