package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns SQL text into the query model: SELECT (with joins, subqueries, UNION, GROUP BY, HAVING,
 * ORDER BY, LIMIT/OFFSET, a WITH clause), INSERT, UPDATE, DELETE, MERGE, CREATE/DROP/ALTER TABLE,
 * CREATE SCHEMA, EXEC/CALL, CACHE and REPLICATE. Errors are parse errors (code 0x60001) saying where the statement went wrong.
 */
public class SqlParser extends TokenStream {

  private final Object dialect;
  private final List<Literal> parameters = new ArrayList<Literal>();
  private final List<Literal> literals = new ArrayList<Literal>();

  public SqlParser(String sql) throws SqlException {
    this(sql, null);
  }

  public SqlParser(String sql, Object dialect) throws SqlException {
    super(sql);
    this.dialect = dialect;
  }

  /** True for a keyword that cannot stand unquoted as a name or alias. */
  public static boolean isReserved(String word) {
    return Serializer.isReserved(word);
  }

  public Object getDialect() {
    return dialect;
  }

  /** The parameter markers met so far, in order. */
  public List<Literal> getParameters() {
    return parameters;
  }

  public List<Literal> getLiterals() {
    return literals;
  }

  /** Parses {@code sql} (one statement, an optional ';' after it) into {@code target}. */
  static void parseInto(QuerySource target, String sql, Object dialect) throws SqlException {
    // the JDBC escape of a procedure call, {call proc(?, ...)} or {? = call proc(...)}, is a CALL
    sql = sql.replaceFirst("(?is)^\\s*\\{\\s*(\\?\\s*=\\s*)?call\\s+(.*)\\}\\s*$", "CALL $2");
    SqlParser parser = new SqlParser(sql, dialect);
    Command2 command = parser.parseStatement();
    parser.accept(";");
    if (!parser.atEnd()) {
      throw parser.unexpected(parser.current());
    }
    target.text = sql;
    target.command = command;
    target.type = command.getType();
    target.parameters = parser.parameters;
    target.literals = parser.literals;
  }

  // ---------------------------------------------------------------- statements

  /** Parses the statement that starts at the current token. */
  public Command2 parseStatement() throws SqlException {
    int start = getPosition();
    Token t = current();
    // a statement of the dialect (BigQuery's PUT, DELETE REMOTE PATH, EXECUTE IMMEDIATE)
    Command2 result = dialect instanceof AbstractExpressionVisitor ? wrap(() -> ((AbstractExpressionVisitor) dialect).renderNode(this)) : null;
    if (result != null) {
      result.setText(textFrom(start));
      return result;
    }
    setPosition(start);
    if (t.matches("SELECT") || t.matches("(")) {
      result = parseQuery();
    } else if (t.matches("WITH")) {
      result = parseWith();
    } else if (t.matches("MERGE")) {
      result = parseMerge();
    } else if (t.matches("INSERT")) {
      result = parseInsert();
    } else if (t.matches("UPDATE")) {
      result = parseUpdate();
    } else if (t.matches("DELETE")) {
      result = parseDelete();
    } else if (t.matches("CREATE")) {
      if (peek(1).matches("SCHEMA")) {
        result = wrap(() -> new CreateSchemaStatement(this, dialect));
        result.setType(StatementType.CREATE_SCHEMA);
      } else {
        result = parseCreateTable();
      }
    } else if (t.matches("DROP")) {
      if (peek(1).matches("SCHEMA")) {
        result = wrap(() -> new DropSchemaStatement(this, dialect));
        result.setType(StatementType.DROP_SCHEMA);
      } else {
        result = parseDropTable();
      }
    } else if (t.matches("ALTER")) {
      result = parseAlterTable();
    } else if (t.matches("EXEC") || t.matches("EXECUTE") || t.matches("CALL")) {
      result = parseExec();
    } else if (t.matches("CACHE") || t.matches("REPLICATE")) {
      result = parseCache();
    } else if (t.matches("RESET")) {
      result = wrap(() -> new ResetClause(this, dialect));
      result.setType(StatementType.RESET);
    } else {
      throw unexpected(t);
    }
    result.setText(textFrom(start));
    return result;
  }

  private interface StatementMaker<T> {
    T make() throws Exception;
  }

  private <T> T wrap(StatementMaker<T> maker) throws SqlException {
    try {
      return maker.make();
    } catch (SqlException e) {
      throw e;
    } catch (Exception e) {
      throw SqlErrors.parseError(e.getMessage());
    }
  }

  /** A query: SELECT blocks joined by UNION [ALL] / EXCEPT / INTERSECT, then ORDER BY and LIMIT/OFFSET. */
  public RootNode parseQuery() throws SqlException {
    RootNode left = parseQueryTerm();
    while (current().matches("UNION") || current().matches("EXCEPT") || current().matches("INTERSECT")) {
      String op = next().text.toUpperCase();
      if (accept("ALL")) {
        op += " ALL";
      } else {
        accept("DISTINCT");
      }
      RootNode right = parseQueryTerm();
      left = new SchemaRefNode(dialect, left, op, right);
    }
    parseTail(left);
    return left;
  }

  /** WITH name AS (query), ... query: the main query, keeping the common table expressions (BigQuery runs them). */
  private RootNode parseWith() throws SqlException {
    expect("WITH");
    ExpressionList<ConnectionHandle2> ctes = new ExpressionList<ConnectionHandle2>();
    do {
      String name = parseName();
      expect("AS");
      expect("(");
      RootNode body = parseQuery();
      expect(")");
      ctes.add(ConnectionHandle2.named(name).subquery(body).build());
    } while (accept(","));
    RootNode query = parseQuery();
    query.getWith().addAll(ctes);
    return query;
  }

  private RootNode parseQueryTerm() throws SqlException {
    if (accept("(")) {
      RootNode inner = parseQuery();
      expect(")");
      return inner;
    }
    return parseSelect();
  }

  private SelectStatement parseSelect() throws SqlException {
    expect("SELECT");
    SelectStatement select = new SelectStatement(dialect);
    if (accept("DISTINCT")) {
      select.setDistinct(true);
    } else {
      accept("ALL");
    }
    if (current().matches("TOP")) {
      next();
      select.setLimit(parsePrimary());
    }
    ExpressionList<BaseExpression> columns = new ExpressionList<BaseExpression>();
    do {
      columns.add(parseSelectItem());
    } while (accept(","));
    select.setColumns(columns);
    if (accept("FROM")) {
      do {
        select.addTable(parseFromEntry());
      } while (accept(","));
    }
    if (accept("WHERE")) {
      select.setWhere(parseExpression());
    }
    if (current().matches("GROUP")) {
      next();
      expect("BY");
      ExpressionList<Expression2> groupBy = new ExpressionList<Expression2>();
      do {
        groupBy.add(parseExpression());
      } while (accept(","));
      select.setGroupBy(groupBy);
    }
    if (accept("HAVING")) {
      select.setHaving(parseExpression());
    }
    return select;
  }

  /** ORDER BY, LIMIT [offset,] count, LIMIT count OFFSET n, OFFSET n. */
  private void parseTail(RootNode query) throws SqlException {
    if (current().matches("ORDER")) {
      next();
      expect("BY");
      ExpressionList<OrderByItem> items = new ExpressionList<OrderByItem>();
      do {
        Expression2 e = parseExpression();
        String collation = null;
        if (accept("COLLATE")) {
          collation = parseName();
        }
        boolean desc = false;
        if (accept("DESC")) {
          desc = true;
        } else {
          accept("ASC");
        }
        String nulls = null;
        if (accept("NULLS")) {
          Token t = next();
          if (!t.matches("FIRST") && !t.matches("LAST")) throw unexpected(t);
          nulls = t.text.toUpperCase();
        }
        items.add(new OrderByItem(e, desc, nulls, collation));
      } while (accept(","));
      query.setOrderBy(items);
    }
    if (accept("LIMIT")) {
      Expression2 first = parsePrimary();
      if (accept(",")) {
        query.setOffset(first);
        query.setLimit(parsePrimary());
      } else {
        query.setLimit(first);
      }
    }
    if (accept("OFFSET")) {
      query.setOffset(parsePrimary());
      if (!accept("ROWS")) accept("ROW");
    }
  }

  private BaseExpression parseSelectItem() throws SqlException {
    if (current().matches("*")) {
      next();
      return new ConstantExpr();
    }
    // table.* (or schema.table.*)
    int mark = getPosition();
    if (current().isIdentifier()) {
      List<String> parts = new ArrayList<String>();
      parts.add(next().text);
      while (current().matches(".") && peek(1).isIdentifier()) {
        next();
        parts.add(next().text);
      }
      if (current().matches(".") && peek(1).matches("*")) {
        next();
        next();
        return new ConstantExpr(tableOf(parts, parts.size()));
      }
      setPosition(mark);
    }
    Expression2 e = parseExpression();
    String alias = parseAlias();
    BaseExpression item = asItem(e);
    if (alias != null) item.setAlias(alias);
    return item;
  }

  /** A select-list item for any expression: a subquery is carried by a call of its own. */
  private static BaseExpression asItem(Expression2 e) {
    if (e instanceof BaseExpression) return (BaseExpression) e;
    return FunctionCall.operator("", FunctionCall.Form.LIST, e);
  }

  /** [AS] alias, or null. */
  private String parseAlias() throws SqlException {
    if (accept("AS")) {
      Token t = next();
      if (!t.isIdentifier() && t.kind != TokenKind.String) throw unexpected(t);
      return t.text;
    }
    Token t = current();
    if (t.kind == TokenKind.QuotedIdentifier || (t.kind == TokenKind.Identifier && !isReserved(t.text) && !isClauseWord(t.text))) {
      next();
      return t.text;
    }
    return null;
  }

  private static boolean isClauseWord(String w) {
    String u = w.toUpperCase();
    return u.equals("FETCH") || u.equals("ROWS") || u.equals("ROW") || u.equals("ASC") || u.equals("DESC")
        || u.equals("NULLS") || u.equals("COLLATE") || u.equals("OVER") || u.equals("TABLESAMPLE") || u.equals("RETURNING");
  }

  // ---------------------------------------------------------------- FROM

  /** One FROM entry with the joins that follow it. */
  private ConnectionHandle2 parseFromEntry() throws SqlException {
    ConnectionHandle2 first = parseTablePrimary();
    List<ConnectionHandle2> tables = new ArrayList<ConnectionHandle2>();
    List<JoinType> types = new ArrayList<JoinType>();
    List<Expression> conditions = new ArrayList<Expression>();
    List<ExpressionList<String>> usings = new ArrayList<ExpressionList<String>>();
    tables.add(first);
    while (true) {
      JoinType type = parseJoinType();
      if (type == null) break;
      ConnectionHandle2 right = parseTablePrimary();
      Expression on = null;
      ExpressionList<String> using = null;
      if (accept("ON")) {
        Expression2 c = parseExpression();
        on = c instanceof Expression ? (Expression) c : new Comparison(c, FilterOperator.EQUAL, new Literal(LiteralValue.ofBoolean(true)));
      } else if (accept("USING")) {
        expect("(");
        using = new ExpressionList<String>();
        do {
          using.add(parseName());
        } while (accept(","));
        expect(")");
      } else if (type != JoinType.CROSS && type != JoinType.NATURAL) {
        throw unexpected(current());
      }
      tables.add(right);
      types.add(type);
      conditions.add(on);
      usings.add(using);
    }
    // build the chain from its end: each table holds the join to the next one
    ConnectionHandle2 result = tables.get(tables.size() - 1);
    for (int i = tables.size() - 2; i >= 0; i--) {
      TableRef join = new TableRef(types.get(i), result, conditions.get(i), usings.get(i));
      result = tables.get(i).toBuilder().join(join).build();
    }
    return result;
  }

  private JoinType parseJoinType() throws SqlException {
    Token t = current();
    JoinType type;
    if (t.matches("JOIN")) {
      next();
      return JoinType.INNER;
    } else if (t.matches("INNER")) {
      type = JoinType.INNER;
    } else if (t.matches("LEFT")) {
      type = JoinType.LEFT;
    } else if (t.matches("RIGHT")) {
      type = JoinType.RIGHT;
    } else if (t.matches("FULL")) {
      type = JoinType.FULL;
    } else if (t.matches("CROSS")) {
      type = JoinType.CROSS;
    } else if (t.matches("NATURAL")) {
      type = JoinType.NATURAL;
    } else {
      return null;
    }
    next();
    accept("OUTER");
    expect("JOIN");
    return type;
  }

  private ConnectionHandle2 parseTablePrimary() throws SqlException {
    ConnectionHandle2.Builder b;
    if (accept("(")) {
      if (current().matches("SELECT") || current().matches("(")) {
        RootNode sub = parseQuery();
        expect(")");
        b = ConnectionHandle2.builder(sub);
      } else if (current().matches("VALUES")) {
        next();
        ExpressionList<Expression2> rows = new ExpressionList<Expression2>();
        do {
          expect("(");
          rows.add(FunctionCall.operator("", FunctionCall.Form.LIST, parseExpressionList().toArray(new Expression2[0])));
          expect(")");
        } while (accept(","));
        expect(")");
        b = ConnectionHandle2.named("VALUES_DERIVED_TABLE").arguments(rows).inline(true);
      } else {
        ConnectionHandle2 nested = parseFromEntry();
        expect(")");
        b = ConnectionHandle2.named("").nested(nested);
      }
    } else {
      List<String> parts = new ArrayList<String>();
      boolean quoted = parseQualifiedName(parts);
      b = tableOf(parts, parts.size()).toBuilder().quoted(quoted);
      if (current().matches("(")) {
        next();
        ExpressionList<Expression2> args = current().matches(")") ? new ExpressionList<Expression2>() : parseExpressionList();
        expect(")");
        b.arguments(args);
      }
    }
    String alias = parseAlias();
    if (alias != null) b.alias(alias);
    return b.build();
  }

  /** A possibly dotted name; a `project.dataset.table` part gives several parts. True when the last was quoted. */
  private boolean parseQualifiedName(List<String> parts) throws SqlException {
    boolean quoted;
    do {
      Token t = next();
      if (!t.isIdentifier()) throw unexpected(t);
      if (t.isQuoted() && t.raw.startsWith("`")) {
        ConnectionHandle2.splitName(t.raw, parts);
      } else {
        parts.add(t.text);
      }
      quoted = t.isQuoted();
    } while (accept("."));
    return quoted;
  }

  private static ConnectionHandle2 tableOf(List<String> parts, int count) {
    if (count >= 3) return ConnectionHandle2.builder(parts.get(count - 3), parts.get(count - 2), parts.get(count - 1)).build();
    if (count == 2) return ConnectionHandle2.builder(null, parts.get(0), parts.get(1)).build();
    return ConnectionHandle2.named(parts.get(0)).build();
  }

  private ConnectionHandle2 parseTableName() throws SqlException {
    List<String> parts = new ArrayList<String>();
    boolean quoted = parseQualifiedName(parts);
    return tableOf(parts, parts.size()).toBuilder().quoted(quoted).build();
  }

  /** A single (unqualified) name. */
  private String parseName() throws SqlException {
    Token t = next();
    if (!t.isIdentifier()) throw unexpected(t);
    return t.text;
  }

  // ---------------------------------------------------------------- DML

  private StatementBase parseInsert() throws SqlException {
    expect("INSERT");
    accept("INTO");
    StatementBase s = new StatementBase(dialect, StatementType.INSERT);
    s.setTable(parseTableName());
    if (current().matches("(") && !peek(1).matches("SELECT")) {
      next();
      do {
        s.getColumns().add(new ColumnRef(parseName()));
      } while (accept(","));
      expect(")");
    }
    if (accept("VALUES")) {
      do {
        expect("(");
        s.getRows().add(parseExpressionList());
        expect(")");
      } while (accept(","));
      for (ExpressionList<Expression2> row : s.getRows()) {
        if (!s.getColumns().isEmpty() && row.size() != s.getColumns().size()) {
          throw error(ErrorMessages2.format("The number of values ({0}) does not match the number of columns ({1}).",
              new Object[] { String.valueOf(row.size()), String.valueOf(s.getColumns().size()) }));
        }
      }
    } else if (current().matches("SELECT") || current().matches("(")) {
      s.setSelect(parseQuery());
    } else {
      throw unexpected(current());
    }
    return s;
  }

  private StatementBase parseUpdate() throws SqlException {
    expect("UPDATE");
    StatementBase s = new StatementBase(dialect, StatementType.UPDATE);
    ConnectionHandle2 target = parseTableName();
    String alias = parseAlias();
    s.setTable(alias == null ? target : target.toBuilder().alias(alias).build());
    expect("SET");
    do {
      List<String> parts = new ArrayList<String>();
      parseQualifiedName(parts);
      s.getColumns().add(new ColumnRef(parts.size() > 1 ? tableOf(parts, parts.size() - 1) : null, parts.get(parts.size() - 1)));
      expect("=");
      s.getValues().add(parseExpression());
    } while (accept(","));
    if (accept("WHERE")) {
      s.setWhere(parseExpression());
    }
    return s;
  }

  private StatementBase parseDelete() throws SqlException {
    expect("DELETE");
    accept("FROM");
    StatementBase s = new StatementBase(dialect, StatementType.DELETE);
    ConnectionHandle2 target = parseTableName();
    String alias = parseAlias();
    s.setTable(alias == null ? target : target.toBuilder().alias(alias).build());
    if (accept("WHERE")) {
      s.setWhere(parseExpression());
    }
    return s;
  }

  /**
   * MERGE [INTO] target [alias] USING source [alias] ON condition, then WHEN MATCHED THEN UPDATE SET ... | DELETE
   * and WHEN NOT MATCHED THEN INSERT [(columns)] VALUES (...), in any number and order.
   */
  private MergeStatement parseMerge() throws SqlException {
    expect("MERGE");
    accept("INTO");
    MergeStatement s = new MergeStatement(dialect);
    ConnectionHandle2 target = parseTableName();
    String alias = parseAlias();
    s.setTarget(alias == null ? target : target.toBuilder().alias(alias).build());
    expect("USING");
    s.setSource(parseTablePrimary());
    expect("ON");
    Expression2 c = parseExpression();
    s.setCondition(c instanceof Expression ? (Expression) c : new Comparison(c, FilterOperator.EQUAL, new Literal(LiteralValue.ofBoolean(true))));
    ExpressionList actions = new ExpressionList();
    do {
      expect("WHEN");
      boolean matched = !accept("NOT");
      expect("MATCHED");
      expect("THEN");
      if (matched && accept("DELETE")) {
        actions.add(new MergeDeleteAction());
      } else if (matched) {
        expect("UPDATE");
        expect("SET");
        ExpressionList<BaseExpression> items = new ExpressionList<BaseExpression>();
        do {
          List<String> parts = new ArrayList<String>();
          parseQualifiedName(parts);
          expect("=");
          items.add(new ColumnExpression(parts.size() > 1 ? tableOf(parts, parts.size() - 1) : null, parts.get(parts.size() - 1), parseExpression()));
        } while (accept(","));
        actions.add(new MergeUpdateAction(items));
      } else {
        expect("INSERT");
        StatementBase insert = new StatementBase(dialect, StatementType.INSERT);
        insert.setTable(s.getTarget());
        if (accept("(")) {
          do {
            insert.getColumns().add(new ColumnRef(parseName()));
          } while (accept(","));
          expect(")");
        }
        expect("VALUES");
        expect("(");
        insert.getRows().add(parseExpressionList());
        expect(")");
        actions.add(insert);
      }
    } while (current().matches("WHEN"));
    s.setActions(actions);
    return s;
  }

  // ---------------------------------------------------------------- DDL

  private StatementBase parseCreateTable() throws SqlException {
    expect("CREATE");
    accept("TEMPORARY");
    expect("TABLE");
    StatementBase s = new StatementBase(dialect, StatementType.CREATE_TABLE);
    if (current().matches("IF")) {
      next();
      expect("NOT");
      expect("EXISTS");
      s.setIfNotExists(true);
    }
    s.setTable(parseTableName());
    expect("(");
    do {
      if (current().matches("PRIMARY")) {
        next();
        expect("KEY");
        expect("(");
        do {
          s.getPrimaryKey().add(parseName());
        } while (accept(","));
        expect(")");
      } else {
        s.getColumnDefinitions().add(parseColumnDefinition());
      }
    } while (accept(","));
    expect(")");
    for (ColumnDefinition c : s.getColumnDefinitions()) {
      if (c.primaryKey) s.getPrimaryKey().add(c.name);
    }
    return s;
  }

  /** name type[(p[,s])] | type<...> [NOT NULL | NULL] [PRIMARY KEY] [DEFAULT value]. */
  public ColumnDefinition parseColumnDefinition() throws SqlException {
    ColumnDefinition c = new ColumnDefinition(parseName());
    TypeSpec type = parseTypeSpec();
    c.typeName = type.getName();
    if (type.getArguments().length >= 1) c.precision = type.getArguments()[0];
    if (type.getArguments().length >= 2) c.scale = type.getArguments()[1];
    while (true) {
      if (current().matches("NOT")) {
        next();
        expect("NULL");
        c.nullable = false;
      } else if (current().matches("NULL")) {
        next();
      } else if (current().matches("PRIMARY")) {
        next();
        expect("KEY");
        c.primaryKey = true;
      } else if (accept("DEFAULT")) {
        c.defaultValue = parseUnary().toSql();
      } else {
        break;
      }
    }
    return c;
  }

  /** A type name: words (DOUBLE PRECISION), then (n[, m]) or &lt;...&gt; for ARRAY and STRUCT. */
  public TypeSpec parseTypeSpec() throws SqlException {
    Token t = next();
    if (!t.isIdentifier()) throw unexpected(t);
    StringBuilder name = new StringBuilder(t.text);
    while (current().kind == TokenKind.Identifier && (current().matches("PRECISION") || current().matches("VARYING"))) {
      name.append(' ').append(next().text);
    }
    List<String> args = new ArrayList<String>();
    if (current().matches("<")) {
      // ARRAY<...> / STRUCT<...>: keep the element type as written
      int start = getPosition();
      int depth = 0;
      do {
        Token x = next();
        if (x.isEnd()) throw unexpected(x);
        if (x.matches("<")) depth++;
        if (x.matches(">")) depth--;
      } while (depth > 0);
      name.append(textFrom(start).replaceAll("\\s+", " ").replace("< ", "<").replace(" >", ">"));
    } else if (accept("(")) {
      do {
        Token x = next();
        if (x.kind != TokenKind.Number && !x.isIdentifier()) throw unexpected(x);
        args.add(x.text);
      } while (accept(","));
      expect(")");
    }
    return new TypeSpec(name.toString(), args.toArray(new String[0]));
  }

  private StatementBase parseDropTable() throws SqlException {
    expect("DROP");
    expect("TABLE");
    StatementBase s = new StatementBase(dialect, StatementType.DROP_TABLE);
    if (current().matches("IF")) {
      next();
      expect("EXISTS");
      s.setIfExists(true);
    }
    s.setTable(parseTableName());
    return s;
  }

  private StatementBase parseAlterTable() throws SqlException {
    expect("ALTER");
    expect("TABLE");
    StatementBase s = new StatementBase(dialect, StatementType.ALTER_TABLE);
    if (current().matches("IF")) {
      next();
      expect("EXISTS");
      s.setIfExists(true);
    }
    s.setTable(parseTableName());
    if (accept("ADD")) {
      accept("COLUMN");
      boolean ifNotExists = false;
      if (current().matches("IF")) {
        next();
        expect("NOT");
        expect("EXISTS");
        ifNotExists = true;
      }
      ExpressionList<ColumnDefinition> defs = new ExpressionList<ColumnDefinition>();
      do {
        accept("COLUMN");
        defs.add(parseColumnDefinition());
      } while (accept(","));
      s.setOperation(new AbstractExpression(OperationType.ADD_COLUMN, defs, ifNotExists, false, false));
    } else if (accept("DROP")) {
      accept("COLUMN");
      boolean ifExists = false;
      if (current().matches("IF")) {
        next();
        expect("EXISTS");
        ifExists = true;
      }
      ExpressionList<ColumnDefinition> defs = new ExpressionList<ColumnDefinition>();
      do {
        accept("COLUMN");
        defs.add(new ColumnDefinition(parseName()));
      } while (accept(","));
      s.setOperation(new AbstractExpression(OperationType.DROP_COLUMN, defs, false, true, ifExists));
    } else if (accept("ALTER")) {
      accept("COLUMN");
      ColumnDefinition def = new ColumnDefinition(parseName());
      if (accept("SET")) {
        expect("DATA");
      }
      accept("TYPE");
      TypeSpec type = parseTypeSpec();
      def.typeName = type.getName();
      if (type.getArguments().length >= 1) def.precision = type.getArguments()[0];
      if (type.getArguments().length >= 2) def.scale = type.getArguments()[1];
      s.setOperation(new AbstractExpression(OperationType.ALTER_COLUMN, ExpressionList.of(def), false, false, false));
    } else if (accept("RENAME")) {
      if (accept("TO")) {
        s.setNewTable(parseTableName());
        s.setOperation(new AbstractExpression(OperationType.RENAME_TABLE, new ExpressionList<ColumnDefinition>(), false, false, false));
      } else {
        accept("COLUMN");
        ColumnDefinition from = new ColumnDefinition(parseName());
        expect("TO");
        ColumnDefinition to = new ColumnDefinition(parseName());
        s.setOperation(new AbstractExpression(OperationType.RENAME_COLUMN, ExpressionList.of(from, to), false, false, false));
      }
    } else {
      throw unexpected(current());
    }
    return s;
  }

  // ---------------------------------------------------------------- EXEC / CALL / CACHE / REPLICATE

  /** EXEC proc [@p =] value, ... | CALL proc(value, ...). */
  private StatementBase parseExec() throws SqlException {
    Token kw = next();
    boolean call = kw.matches("CALL");
    StatementBase s = new StatementBase(dialect, call ? StatementType.CALL : StatementType.EXEC);
    s.setTable(parseTableName());
    boolean parens = accept("(");
    if (!(parens && current().matches(")")) && !(!parens && (atEnd() || current().matches(";")))) {
      do {
        String name = null;
        if ((current().kind == TokenKind.Parameter && !current().text.equals("?") || current().kind == TokenKind.Identifier) && peek(1).matches("=")) {
          name = next().text;
          next();
        }
        s.getArgumentNames().add(name);
        s.getArguments().add(parseExpression());
      } while (accept(","));
    }
    if (parens) expect(")");
    return s;
  }

  /**
   * CACHE [table] [SELECT ...] [WITH option [= value], ...] and the same for REPLICATE; the schema
   * cache commands (CACHE SCHEMA CACHE, CACHE CONNECTION SCHEMA CACHE, CACHE MAX CONNECTIONS n).
   */
  private Command2 parseCache() throws SqlException {
    boolean replicate = current().matches("REPLICATE");
    if (!replicate && (peek(1).matches("SCHEMA") || peek(1).matches("CONNECTION") || peek(1).matches("MAX"))) {
      Command2 clause = wrap(() -> new CacheClause(this, dialect));
      clause.setType(StatementType.CACHE);
      return clause;
    }
    next();
    StatementBase s = new StatementBase(dialect, replicate ? StatementType.REPLICATE : StatementType.CACHE);
    if (current().isIdentifier() && !current().matches("SELECT") && !current().matches("WITH")) {
      s.setTable(parseTableName());
    }
    if (current().matches("SELECT") || current().matches("(")) {
      RootNode select = parseQuery();
      s.setSelect(select);
      if (s.getTable() == null) s.setTable(select.getFrom());
    }
    if (s.getTable() == null) {
      throw unexpected(current());
    }
    if (accept("WITH")) {
      do {
        String key = parseName();
        String value = "true";
        if (accept("=")) {
          Token v = next();
          if (v.isEnd()) throw unexpected(v);
          value = v.text;
        }
        s.getOptions().add(new KeyValue(key, value));
      } while (accept(","));
    }
    return s;
  }

  // ---------------------------------------------------------------- expressions

  public ExpressionList<Expression2> parseExpressionList() throws SqlException {
    ExpressionList<Expression2> list = new ExpressionList<Expression2>();
    do {
      list.add(parseExpression());
    } while (accept(","));
    return list;
  }

  /** An expression: OR of ANDs of NOTs of comparisons of arithmetic. */
  public Expression2 parseExpression() throws SqlException {
    Expression2 left = parseAnd();
    while (accept("OR")) {
      left = new OrCondition(left, false, parseAnd());
    }
    return left;
  }

  private Expression2 parseAnd() throws SqlException {
    Expression2 left = parseNot();
    while (accept("AND")) {
      left = new OrCondition(left, true, parseNot());
    }
    return left;
  }

  private Expression2 parseNot() throws SqlException {
    if (current().matches("NOT") && !peek(1).matches("EXISTS")) {
      next();
      return FunctionCall.operator("NOT", FunctionCall.Form.PREFIX, parseNot());
    }
    return parseComparison();
  }

  private Expression2 parseComparison() throws SqlException {
    Expression2 left = parseAdditive();
    while (true) {
      Token t = current();
      FilterOperator op = null;
      if (t.matches("=")) op = FilterOperator.EQUAL;
      else if (t.matches("<>") || t.matches("!=")) op = FilterOperator.NOT_EQUAL;
      else if (t.matches("<")) op = FilterOperator.SMALLER;
      else if (t.matches("<=")) op = FilterOperator.SMALLER_EQUAL;
      else if (t.matches(">")) op = FilterOperator.BIGGER;
      else if (t.matches(">=")) op = FilterOperator.BIGGER_EQUAL;
      if (op != null) {
        next();
        left = new Comparison(left, op, parseAdditive());
        continue;
      }
      if (t.matches("IS")) {
        next();
        boolean not = accept("NOT");
        if (accept("DISTINCT")) {
          expect("FROM");
          left = new Comparison(left, not ? FilterOperator.NOT_DISTINCT_FROM : FilterOperator.DISTINCT_FROM, parseAdditive());
        } else {
          Token v = next();
          Literal value;
          if (v.matches("NULL")) value = Literal.nullLiteral();
          else if (v.matches("TRUE")) value = new Literal(LiteralValue.ofBoolean(true));
          else if (v.matches("FALSE")) value = new Literal(LiteralValue.ofBoolean(false));
          else throw unexpected(v);
          left = new Comparison(left, not ? FilterOperator.IS_NOT : FilterOperator.IS, value);
        }
        continue;
      }
      boolean not = false;
      if (t.matches("NOT") && (peek(1).matches("LIKE") || peek(1).matches("IN") || peek(1).matches("BETWEEN"))) {
        next();
        not = true;
        t = current();
      }
      if (t.matches("LIKE")) {
        next();
        Expression2 like = new Comparison(left, FilterOperator.LIKE, parseAdditive());
        left = not ? FunctionCall.operator("NOT", FunctionCall.Form.PREFIX, like) : like;
      } else if (t.matches("IN")) {
        next();
        expect("(");
        Expression2 set;
        if (current().matches("SELECT")) {
          set = new WrappedExpression(parseQuery());
        } else {
          set = FunctionCall.operator("", FunctionCall.Form.LIST, parseExpressionList().toArray(new Expression2[0]));
        }
        expect(")");
        left = new Comparison(left, not ? FilterOperator.NOT_IN : FilterOperator.IN, set);
      } else if (t.matches("BETWEEN")) {
        next();
        Expression2 low = parseAdditive();
        expect("AND");
        Expression2 high = parseAdditive();
        left = FunctionCall.operator("BETWEEN", not ? FunctionCall.Form.NOT_BETWEEN : FunctionCall.Form.BETWEEN, left, low, high);
      } else {
        return left;
      }
    }
  }

  private Expression2 parseAdditive() throws SqlException {
    Expression2 left = parseMultiplicative();
    while (current().matches("+") || current().matches("-") || current().matches("||")) {
      String op = next().text;
      left = FunctionCall.operator(op, FunctionCall.Form.INFIX, left, parseMultiplicative());
    }
    return left;
  }

  private Expression2 parseMultiplicative() throws SqlException {
    Expression2 left = parseUnary();
    while (current().matches("*") || current().matches("/") || current().matches("%")) {
      String op = next().text;
      left = FunctionCall.operator(op, FunctionCall.Form.INFIX, left, parseUnary());
    }
    return left;
  }

  private Expression2 parseUnary() throws SqlException {
    if (current().matches("-") || current().matches("+") || current().matches("~")) {
      String op = next().text;
      Expression2 operand = parseUnary();
      if (op.equals("-") && operand instanceof Literal && ((Literal) operand).getValue().isNumber()) {
        Literal negative = new Literal(LiteralValue.ofNumber("-" + ((Literal) operand).asString()));
        literals.set(literals.indexOf(operand), negative);
        return negative;
      }
      return FunctionCall.operator(op, FunctionCall.Form.PREFIX, operand);
    }
    return parsePrimary();
  }

  /** A literal, parameter, column, function call, CASE, CAST, EXISTS, subquery or parenthesized expression. */
  public Expression2 parsePrimary() throws SqlException {
    Token t = current();
    switch (t.kind) {
      case Number: {
        next();
        return literal(new Literal(LiteralValue.ofNumber(t.text)));
      }
      case String: {
        next();
        return literal(new Literal(LiteralValue.ofString(t.text)));
      }
      case Parameter: {
        next();
        Literal p = Literal.parameter(t.text, parameters.size());
        parameters.add(p);
        return literal(p);
      }
      case Punctuation:
        if (t.matches("(")) {
          next();
          Expression2 inner;
          if (current().matches("SELECT")) {
            inner = new WrappedExpression(parseQuery());
          } else {
            inner = parseExpression();
          }
          expect(")");
          return inner;
        }
        throw unexpected(t);
      case Identifier:
      case QuotedIdentifier:
        break;
      default:
        throw unexpected(t);
    }
    if (t.kind == TokenKind.Identifier) {
      if (t.matches("NULL")) {
        next();
        return literal(Literal.nullLiteral());
      }
      if (t.matches("TRUE") || t.matches("FALSE")) {
        next();
        return literal(new Literal(LiteralValue.ofBoolean(t.matches("TRUE"))));
      }
      if (t.matches("CASE")) {
        return parseCase();
      }
      if (t.matches("CAST") && peek(1).matches("(")) {
        next();
        expect("(");
        Expression2 value = parseExpression();
        expect("AS");
        TypeSpec type = parseTypeSpec();
        expect(")");
        String name = type.getArguments().length == 0 ? type.getName()
            : type.getName() + "(" + String.join(",", type.getArguments()) + ")";
        return FunctionCall.cast(value, name);
      }
      if (t.matches("EXISTS")) {
        next();
        expect("(");
        RootNode sub = parseQuery();
        expect(")");
        return FunctionCall.operator("EXISTS", FunctionCall.Form.EXISTS, new WrappedExpression(sub));
      }
      if (t.matches("NOT") && peek(1).matches("EXISTS")) {
        next();
        return FunctionCall.operator("NOT", FunctionCall.Form.PREFIX, parsePrimary());
      }
      if (isReserved(t.text) && !((t.matches("LEFT") || t.matches("RIGHT")) && peek(1).matches("("))) { // LEFT(s, n) is a function
        throw unexpected(t);
      }
    }
    // an expression of the dialect (BigQuery's FIRST_VALUE/LAST_VALUE(x IGNORE NULLS))
    Expression2 own = dialect instanceof AbstractExpressionVisitor ? wrap(() -> ((AbstractExpressionVisitor) dialect).expressionFor(this)) : null;
    if (own != null) {
      return own;
    }
    // name, qualified name or function call
    List<String> parts = new ArrayList<String>();
    parts.add(next().text);
    while (current().matches(".") && peek(1).isIdentifier()) {
      next();
      parts.add(next().text);
    }
    if (current().matches("(")) {
      return parseCall(parts);
    }
    String column = parts.get(parts.size() - 1);
    ConnectionHandle2 qualifier = parts.size() > 1 ? tableOf(parts, parts.size() - 1) : null;
    return new ColumnRef(qualifier, column);
  }

  private Literal literal(Literal l) {
    literals.add(l);
    return l;
  }

  private Expression2 parseCall(List<String> parts) throws SqlException {
    expect("(");
    String name = parts.get(parts.size() - 1);
    String qualifier = parts.size() > 1 ? String.join(".", parts.subList(0, parts.size() - 1)) : null;
    boolean distinct = false;
    ExpressionList<Expression2> args = new ExpressionList<Expression2>();
    if (current().matches("*")) {
      next();
      args.add(new ConstantExpr());
    } else if (!current().matches(")")) {
      distinct = accept("DISTINCT");
      if (!distinct) accept("ALL");
      args = parseExpressionList();
    }
    expect(")");
    FunctionCall call = new FunctionCall(name, qualifier, args);
    call.setDistinct(distinct);
    if (current().matches("OVER")) {
      next();
      expect("(");
      int start = getPosition();
      int depth = 1;
      while (true) {
        Token x = current();
        if (x.isEnd()) throw unexpected(x);
        if (x.matches("(")) depth++;
        if (x.matches(")") && --depth == 0) break;
        next();
      }
      call.setOver(textFrom(start));
      expect(")");
    }
    return call;
  }

  private Expression2 parseCase() throws SqlException {
    expect("CASE");
    Expression2 operand = null;
    if (!current().matches("WHEN")) {
      operand = parseExpression();
    }
    ExpressionList<Expression2> whenThen = new ExpressionList<Expression2>();
    if (!current().matches("WHEN")) throw unexpected(current());
    while (accept("WHEN")) {
      whenThen.add(parseExpression());
      expect("THEN");
      whenThen.add(parseExpression());
    }
    Expression2 elseValue = null;
    if (accept("ELSE")) {
      elseValue = parseExpression();
    }
    expect("END");
    return FunctionCall.caseOf(operand, whenThen, elseValue);
  }
}
