package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement other than a query, as the parser gives it: INSERT (VALUES rows or a SELECT), UPDATE,
 * DELETE, CREATE/DROP/ALTER TABLE, EXEC/CALL, CACHE and REPLICATE. Which parts are set depends on
 * {@link #getType()}.
 */
public class StatementBase extends Command2 {
  private ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression>();
  private List<ExpressionList<Expression2>> rows = new ArrayList<ExpressionList<Expression2>>();
  private ExpressionList<Expression2> values = new ExpressionList<Expression2>();
  private RootNode select;
  private Expression2 where;
  private ExpressionList<ColumnDefinition> columnDefinitions = new ExpressionList<ColumnDefinition>();
  private ExpressionList<String> primaryKey = new ExpressionList<String>();
  private AbstractOperation operation;
  private ConnectionHandle2 newTable;
  private boolean ifExists;
  private boolean ifNotExists;
  private ExpressionList<Expression2> arguments = new ExpressionList<Expression2>();
  private ExpressionList<String> argumentNames = new ExpressionList<String>();
  private ExpressionList<KeyValue> options = new ExpressionList<KeyValue>();

  public StatementBase(Object dialect, StatementType type) {
    super(dialect);
    this.type = type;
  }

  /** INSERT: the target columns; UPDATE: the columns SET assigns (see {@link #getValues()}). */
  public ExpressionList<BaseExpression> getColumns() {
    return columns;
  }

  /** INSERT ... VALUES: the rows, each with one value per column. */
  public List<ExpressionList<Expression2>> getRows() {
    return rows;
  }

  /** UPDATE: the values SET assigns, one per column; INSERT: the first row. */
  public ExpressionList<Expression2> getValues() {
    if (type == StatementType.INSERT && values.isEmpty() && !rows.isEmpty()) return rows.get(0);
    return values;
  }

  /** INSERT ... SELECT (and CACHE/REPLICATE with a query): the query. */
  public RootNode getSelect() {
    return select;
  }

  public void setSelect(RootNode select) {
    this.select = select;
  }

  /** UPDATE and DELETE: the WHERE condition, or null. */
  public Expression2 getWhere() {
    return where;
  }

  public Expression2 getCondition() {
    return where;
  }

  public Expression2 getCriteria() {
    return where;
  }

  public void setWhere(Expression2 where) {
    this.where = where;
  }

  /** CREATE TABLE: the columns. */
  public ExpressionList<ColumnDefinition> getColumnDefinitions() {
    return columnDefinitions;
  }

  /** CREATE TABLE: the columns of a table-level PRIMARY KEY (...). */
  public ExpressionList<String> getPrimaryKey() {
    return primaryKey;
  }

  /** ALTER TABLE: the operation. */
  public AbstractOperation getOperation() {
    return operation;
  }

  public void setOperation(AbstractOperation operation) {
    this.operation = operation;
  }

  /** ALTER TABLE ... RENAME TO: the new name. */
  public ConnectionHandle2 getNewTable() {
    return newTable;
  }

  public void setNewTable(ConnectionHandle2 newTable) {
    this.newTable = newTable;
  }

  public boolean hasIfExists() {
    return ifExists;
  }

  public boolean isIfExists() {
    return ifExists;
  }

  public void setIfExists(boolean ifExists) {
    this.ifExists = ifExists;
  }

  public boolean isIfNotExists() {
    return ifNotExists;
  }

  public void setIfNotExists(boolean ifNotExists) {
    this.ifNotExists = ifNotExists;
  }

  /** EXEC/CALL: the arguments. */
  @Override
  public ExpressionList<Expression2> getArguments() {
    return arguments;
  }

  /** EXEC: the parameter name given for each argument (@name = value), or null where none was given. */
  public ExpressionList<String> getArgumentNames() {
    return argumentNames;
  }

  /** CACHE / REPLICATE: the WITH options. */
  public ExpressionList<KeyValue> getOptions() {
    return options;
  }

  public String getOption(String key) {
    for (KeyValue kv : options) {
      if (kv.key.equalsIgnoreCase(key)) return kv.value;
    }
    return null;
  }

  private static String list(List<?> items) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.size(); i++) {
      if (i > 0) sb.append(", ");
      Object o = items.get(i);
      sb.append(o instanceof String ? Serializer.quoteName((String) o) : String.valueOf(o));
    }
    return sb.toString();
  }

  @Override
  public void serializeTo(Serializer out) throws Exception {
    String t = table == null ? "" : table.toSql();
    switch (type) {
      case INSERT:
        out.write("INSERT INTO ").write(t);
        if (!columns.isEmpty()) out.write(" (").write(columns.toSql()).write(")");
        if (select != null) {
          out.write(" ").write(select);
        } else {
          out.write(" VALUES ");
          for (int i = 0; i < rows.size(); i++) {
            if (i > 0) out.write(", ");
            out.write("(").write(rows.get(i).toSql()).write(")");
          }
        }
        break;
      case UPDATE:
        out.write("UPDATE ").write(t).write(" SET ");
        for (int i = 0; i < columns.size(); i++) {
          if (i > 0) out.write(", ");
          out.write(columns.get(i)).write(" = ").write(values.get(i));
        }
        if (where != null) out.write(" WHERE ").write(where);
        break;
      case DELETE:
        out.write("DELETE FROM ").write(t);
        if (where != null) out.write(" WHERE ").write(where);
        break;
      case CREATE_TABLE:
        out.write("CREATE TABLE ").write(ifNotExists ? "IF NOT EXISTS " : "").write(t).write(" (");
        out.write(list(columnDefinitions));
        if (!primaryKey.isEmpty()) out.write(", PRIMARY KEY (").write(list(primaryKey)).write(")");
        out.write(")");
        break;
      case DROP_TABLE:
        out.write("DROP TABLE ").write(ifExists ? "IF EXISTS " : "").write(t);
        break;
      case ALTER_TABLE:
        out.write("ALTER TABLE ").write(t);
        if (newTable != null) {
          out.write(" RENAME TO ").write(newTable.getQualifiedName());
        } else if (operation != null) {
          out.write(" ").write(operation.getNode().name().replace('_', ' ')).write(" ").write(list(operation.getChildren()));
        }
        break;
      case EXEC:
      case CALL:
        out.write(type == StatementType.EXEC ? "EXEC " : "CALL ").write(t);
        if (type == StatementType.CALL) out.write("(");
        for (int i = 0; i < arguments.size(); i++) {
          out.write(i > 0 ? ", " : type == StatementType.EXEC ? " " : "");
          if (argumentNames.get(i) != null) out.write(argumentNames.get(i)).write(" = ");
          out.write(arguments.get(i));
        }
        if (type == StatementType.CALL) out.write(")");
        break;
      case CACHE:
      case REPLICATE:
        out.write(type.name()).write(" ").write(t);
        if (select != null) out.write(" ").write(select);
        if (!options.isEmpty()) out.write(" WITH ").write(list(options));
        break;
      default:
        super.serializeTo(out);
    }
  }

  @Override
  protected void copyFrom(Command2 source) {
    super.copyFrom(source);
    if (source instanceof StatementBase) {
      StatementBase s = (StatementBase) source;
      columns = s.columns.deepCopy();
      rows = new ArrayList<ExpressionList<Expression2>>();
      for (ExpressionList<Expression2> r : s.rows) rows.add(r.deepCopy());
      values = s.values.deepCopy();
      select = s.select == null ? null : (RootNode) s.select.clone();
      where = s.where == null ? null : (Expression2) s.where.clone();
      columnDefinitions = new ExpressionList<ColumnDefinition>(s.columnDefinitions);
      primaryKey = new ExpressionList<String>(s.primaryKey);
      operation = s.operation;
      newTable = s.newTable;
      ifExists = s.ifExists;
      ifNotExists = s.ifNotExists;
      arguments = s.arguments.deepCopy();
      argumentNames = new ExpressionList<String>(s.argumentNames);
      options = new ExpressionList<KeyValue>(s.options);
    }
  }

  @Override
  public Object clone() {
    StatementBase copy = new StatementBase(dialect, type);
    copy.copyFrom(this);
    return copy;
  }
}
