package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Each statement kind the driver accepts, parsed as the statements read it, and the parse errors. */
public class SqlParserTest {

  private static SqlQuery parse(String sql) throws Exception {
    return SqlQuery.parse(sql);
  }

  @Test
  public void selectWithJoinsFilterGroupingOrderAndLimit() throws Exception {
    SqlQuery q = parse("SELECT o.id, COUNT(*) AS n, [My Col] FROM `proj.ds.orders` o LEFT JOIN ds.items AS i ON o.id = i.order_id "
        + "WHERE o.total > 10 AND (o.state = 'open' OR o.state IS NULL) GROUP BY o.id HAVING COUNT(*) > 1 "
        + "ORDER BY n DESC, o.id LIMIT 5 OFFSET 10");
    assertEquals(StatementType.SELECT, q.getType());
    RootNode s = q.getRoot();
    assertEquals(3, s.getColumns().size());
    assertEquals("n", s.getColumns().get(1).getAlias());
    assertTrue(s.getColumns().get(1).isAggregate());
    assertEquals("My Col", s.getColumns().get(2).getName());
    ConnectionHandle2 from = s.getFrom();
    assertEquals("proj", from.getCatalog());
    assertEquals("ds", from.getSchema());
    assertEquals("orders", from.getName());
    assertEquals("o", from.getAlias());
    assertEquals(JoinType.LEFT, from.getJoin().getType());
    assertEquals("items", from.getJoin().getTable().getName());
    assertEquals("i", from.getJoin().getTable().getAlias());
    Comparison on = (Comparison) from.getJoin().getCondition();
    assertEquals(FilterOperator.EQUAL, on.getOperator());
    OrCondition where = (OrCondition) s.getWhere();
    assertTrue(where.isAnd());
    assertTrue(((OrCondition) where.getRight()).isOr());
    assertEquals(1, s.getGroupBy().size());
    assertTrue(s.getHaving() instanceof Comparison);
    assertTrue(s.getOrderBy().get(0).isDescending());
    assertFalse(s.getOrderBy().get(1).isDescending());
    assertEquals("5", ((Literal) s.getLimit()).asString());
    assertEquals("10", ((Literal) s.getOffset()).asString());
    assertEquals(q.getTableHandle(), from);
  }

  @Test
  public void selectExpressionsSubqueriesAndParameters() throws Exception {
    SqlQuery q = parse("SELECT CASE WHEN a > 1 THEN 'x' ELSE 'y' END AS c, CAST(b AS NUMERIC(10,2)), -3, t.* "
        + "FROM t WHERE a IN (SELECT id FROM u WHERE u.k = @key) AND b BETWEEN ? AND ? AND name NOT LIKE 'A%' "
        + "AND EXISTS (SELECT 1 FROM v) UNION ALL SELECT 1, 2, 3, 4 FROM (SELECT * FROM w) sub");
    assertTrue(q.getRoot() instanceof SchemaRefNode);
    SchemaRefNode union = (SchemaRefNode) q.getRoot();
    assertEquals("UNION ALL", union.getOperatorText());
    SelectFilter left = (SelectFilter) union.getLeft();
    FunctionCall caseCall = (FunctionCall) left.getColumns().get(0);
    assertEquals(FunctionCall.Form.CASE, caseCall.getForm());
    assertEquals("c", caseCall.getAlias());
    FunctionCall cast = (FunctionCall) left.getColumns().get(1);
    assertEquals("CAST", cast.getName());
    assertEquals("NUMERIC(10,2)", cast.getCastType());
    assertEquals("-3", ((Literal) left.getColumns().get(2)).asString());
    assertTrue(left.getColumns().get(3) instanceof ConstantExpr);
    assertEquals("t", left.getColumns().get(3).getTable().getName());
    Comparison in = (Comparison) ((OrCondition) ((OrCondition) ((OrCondition) left.getWhere()).getLeft()).getLeft()).getLeft();
    assertEquals(FilterOperator.IN, in.getOperator());
    assertTrue(((WrappedExpression) in.getRight()).getExpression() instanceof SelectFilter);
    assertEquals(3, q.getParameterCount());
    assertEquals("@key", q.getParameters().get(0).getParameterName());
    assertEquals("?", q.getParameters().get(1).getParameterName());
    ConnectionHandle2 derived = union.getRight().getFrom();
    assertTrue(derived.isSubquery());
    assertEquals("sub", derived.getAlias());
    // the model writes back SQL that parses to the same shape
    assertEquals(q.getRoot().toSql(), parse(q.getRoot().toSql()).getRoot().toSql());
  }

  @Test
  public void insertValuesAndSelect() throws Exception {
    SqlQuery q = parse("INSERT INTO ds.t (a, b) VALUES (1, 'x'), (?, NULL)");
    StatementBase ins = q.getInsert();
    assertEquals("t", ins.getTable().getName());
    assertEquals("ds", ins.getTable().getSchema());
    assertEquals(2, ins.getColumns().size());
    assertEquals(2, ins.getRows().size());
    assertTrue(((Literal) ins.getRows().get(1).get(1)).isNullLiteral());
    assertNull(ins.getSelect());

    StatementBase sel = parse("INSERT INTO t (a) SELECT x FROM s WHERE y = 1").getInsert();
    assertEquals("s", sel.getSelect().getTable().getName());
    try {
      parse("INSERT INTO t (a, b) VALUES (1)");
      fail();
    } catch (SqlException e) {
      assertEquals("The number of values (1) does not match the number of columns (2).", e.getMessage());
    }
  }

  @Test
  public void updateAndDelete() throws Exception {
    StatementBase up = parse("UPDATE ds.t SET a = a + 1, b = 'z' WHERE id = ?").getUpdate();
    assertEquals("t", up.getTable().getName());
    assertEquals("a", up.getColumns().get(0).getName());
    assertEquals("a + 1", up.getValues().get(0).toSql());
    assertTrue(up.getWhere() instanceof Comparison);

    SqlQuery del = parse("DELETE FROM t WHERE id = 3");
    assertEquals(StatementType.DELETE, del.getType());
    assertEquals("t", del.getDelete().getTable().getName());
    assertEquals("id = 3", del.getDelete().getCondition().toSql());
    assertNull(parse("DELETE FROM t").getDelete().getCondition());
  }

  @Test
  public void tableAndSchemaDdl() throws Exception {
    StatementBase create = (StatementBase) parse(
        "CREATE TABLE IF NOT EXISTS ds.t (id INT64 NOT NULL, price NUMERIC(10, 2), tags ARRAY<STRING>, PRIMARY KEY (id))").getCommand();
    assertEquals(StatementType.CREATE_TABLE, create.getType());
    assertTrue(create.isIfNotExists());
    assertEquals(3, create.getColumnDefinitions().size());
    assertFalse(create.getColumnDefinitions().get(0).nullable);
    assertEquals("10", create.getColumnDefinitions().get(1).precision);
    assertEquals("2", create.getColumnDefinitions().get(1).scale);
    assertEquals("ARRAY<STRING>", create.getColumnDefinitions().get(2).typeName);
    assertEquals("id", create.getPrimaryKey().get(0));

    StatementBase drop = (StatementBase) parse("DROP TABLE IF EXISTS t").getCommand();
    assertEquals(StatementType.DROP_TABLE, drop.getType());
    assertTrue(drop.isIfExists());

    StatementBase add = (StatementBase) parse("ALTER TABLE t ADD COLUMN c STRING").getCommand();
    assertEquals(OperationType.ADD_COLUMN, add.getOperation().getNode());
    ExpressionList<?> added = add.getOperation().getChildren();
    assertEquals("c", ((ColumnDefinition) added.get(0)).name);
    StatementBase dropCol = (StatementBase) parse("ALTER TABLE t DROP COLUMN IF EXISTS c").getCommand();
    assertEquals(OperationType.DROP_COLUMN, dropCol.getOperation().getNode());
    assertTrue(dropCol.getOperation().isDeterministic());
    StatementBase rename = (StatementBase) parse("ALTER TABLE t RENAME TO t2").getCommand();
    assertEquals("t2", rename.getNewTable().getName());

    SqlQuery schema = parse("CREATE SCHEMA IF NOT EXISTS sales");
    assertEquals("sales", schema.getCreateSchema().getSchemaName());
    assertTrue(schema.getCreateSchema().isIfNotExists());
  }

  @Test
  public void execCallCacheAndReplicate() throws Exception {
    SqlQuery exec = parse("EXEC ds.MyProc @a = 1, @b = 'x'");
    assertEquals(StatementType.EXEC, exec.getType());
    assertEquals("MyProc", exec.getCommand().getProcedureName().getName());
    StatementBase e = exec.getExecCall();
    assertEquals("@b", e.getArgumentNames().get(1));
    assertEquals("x", ((Literal) e.getArguments().get(1)).asString());
    SqlQuery call = parse("CALL `proj.ds.proc`(1, ?)");
    assertEquals("proj", call.getCommand().getProcedureName().getCatalog());
    assertEquals(2, call.getCommand().getArguments().size());

    StatementBase cache = (StatementBase) parse("CACHE cached_orders SELECT * FROM orders WHERE total > 5 WITH TRUNCATE").getCommand();
    assertEquals(StatementType.CACHE, cache.getType());
    assertEquals("cached_orders", cache.getTable().getName());
    assertEquals("orders", cache.getSelect().getFrom().getName());
    assertEquals("true", cache.getOption("TRUNCATE"));
    StatementBase repl = (StatementBase) parse("REPLICATE ds.orders").getCommand();
    assertEquals(StatementType.REPLICATE, repl.getType());
    assertEquals("orders", repl.getTable().getName());
    CacheClause schemaCache = (CacheClause) parse("CACHE SCHEMA CACHE").getCommand();
    assertTrue(schemaCache.isSchemaOnly());
  }

  @Test
  public void withKeepsItsCommonTableExpressionsBesideTheMainSelect() throws Exception {
    String sql = "WITH big AS (SELECT id, total FROM ds.orders WHERE total > 100), ids AS (SELECT id FROM big) "
        + "SELECT b.id, b.total FROM big b JOIN ids ON b.id = ids.id ORDER BY b.total DESC";
    SqlQuery q = parse(sql);
    assertEquals(StatementType.SELECT, q.getType());
    assertEquals(sql, q.getText());
    assertEquals(sql, q.getCommand().getText());
    RootNode main = q.getRoot();
    assertEquals(2, main.getColumns().size());
    assertEquals("big", main.getFrom().getName());
    assertEquals("b", main.getFrom().getAlias());
    assertTrue(main.getOrderBy().get(0).isDescending());
    assertEquals(2, main.getWith().size());
    ConnectionHandle2 big = main.getWith().get(0);
    assertEquals("big", big.getName());
    assertTrue(big.isSubquery());
    assertEquals("orders", big.getSubquery().getFrom().getName());
    assertTrue(big.getSubquery().getWhere() instanceof Comparison);
    assertEquals("ids", main.getWith().get(1).getName());
    assertEquals("big", main.getWith().get(1).getSubquery().getFrom().getName());
    assertEquals(2, ((RootNode) main.clone()).getWith().size());
  }

  @Test
  public void mergeGivesTargetSourceConditionAndActions() throws Exception {
    String sql = "MERGE INTO ds.inventory t USING (SELECT id, qty FROM ds.incoming) s ON t.id = s.id "
        + "WHEN MATCHED THEN UPDATE SET qty = t.qty + s.qty WHEN MATCHED THEN DELETE "
        + "WHEN NOT MATCHED THEN INSERT (id, qty) VALUES (s.id, s.qty)";
    SqlQuery q = parse(sql);
    assertEquals(StatementType.MERGE, q.getType());
    assertEquals(sql, q.getText());
    MergeStatement merge = (MergeStatement) q.getCommand();
    assertEquals("inventory", merge.getTarget().getName());
    assertEquals("ds", merge.getTarget().getSchema());
    assertEquals("t", merge.getTarget().getAlias());
    assertEquals(merge.getTarget(), q.getTable());
    assertTrue(merge.getSource().isSubquery());
    assertEquals("s", merge.getSource().getAlias());
    assertEquals("incoming", merge.getSource().getSubquery().getFrom().getName());
    assertEquals(FilterOperator.EQUAL, ((Comparison) merge.getCondition()).getOperator());
    assertEquals(3, merge.getActions().size());
    MergeUpdateAction update = (MergeUpdateAction) merge.getActions().get(0);
    assertEquals("qty", update.getItems().get(0).getName());
    assertEquals("t.qty + s.qty", update.getItems().get(0).getExpression().toSql());
    assertTrue(merge.getActions().get(1) instanceof MergeDeleteAction);
    StatementBase insert = (StatementBase) merge.getActions().get(2);
    assertEquals(StatementType.INSERT, insert.getType());
    assertEquals(2, insert.getColumns().size());
    assertEquals("s.qty", insert.getRows().get(0).get(1).toSql());
  }

  @Test
  public void bigQueryStatementsParseThroughTheDialect() throws Exception {
    SqlQuery q = parse("EXECUTE IMMEDIATE 'SELECT name FROM ds.people WHERE id = 2'");
    assertTrue(q.getCommand() instanceof ExecuteImmediate);
    assertEquals("SELECT name FROM ds.people WHERE id = 2", ((ExecuteImmediate) q.getCommand()).getSqlText());
    q = parse("PUT 'C:/temp/a.csv' TO 'gs://bucket/a.csv'");
    assertTrue(q.getCommand() instanceof StorageCommand);
    assertEquals(StatementType.EXEC, q.getType());
    assertEquals("UploadObject", q.getExecCall().getProcedureName().getName());
    assertEquals("@LocalFilePath", q.getExecCall().getArgumentNames().get(0));
    assertEquals("C:/temp/a.csv", ((Literal) q.getExecCall().getArguments().get(0)).asString());
    assertEquals("gs://bucket/a.csv", ((Literal) q.getExecCall().getArguments().get(1)).asString());
    q = parse("DELETE REMOTE PATH 'gs://bucket/a.csv'");
    assertTrue(q.getCommand() instanceof StorageCommand);
    assertEquals("DeleteObject", q.getExecCall().getProcedureName().getName());
    assertEquals("@RemotePath", q.getExecCall().getArgumentNames().get(0));
    // the statements the dialect does not take parse as before
    assertEquals(StatementType.DELETE, parse("DELETE FROM ds.people WHERE id = 1").getType());
    assertEquals("GetJob", parse("EXECUTE GetJob @JobId = 'j1'").getExecCall().getProcedureName().getName());
    // an expression of the dialect
    FunctionCall first = (FunctionCall) parse("SELECT FIRST_VALUE(p.name IGNORE NULLS) OVER (ORDER BY id) FROM ds.people p").getRoot().getColumns().get(0);
    assertEquals("FIRST_VALUE", first.getName());
    assertEquals("ORDER BY id", first.getOver());
  }

  @Test
  public void errorsSayWhereTheStatementWentWrong() throws Exception {
    assertParseError("SELECT a FROM t WHERE b = 'open", "Unclosed quotation mark near ['open] at position 26.");
    assertParseError("SELECT [a FROM t", "Unclosed quotation mark near [[a FROM t] at position 7.");
    assertParseError("SELECT a FROM t WHERE b = $", "Unknown token [$] at position 26.");
    assertParseError("SELECT a FROM t WHERE", "Syntax error: the statement ended prematurely.");
    assertParseError("SELECT a FROM t t2 t3", "Syntax error near [t3]");
    assertParseError("GRANT SELECT ON t TO u", "Syntax error near [GRANT]");
    assertParseError("MERGE t USING s ON t.id = s.id WHEN NOT MATCHED THEN DELETE", "Syntax error near [DELETE]");
  }

  private static void assertParseError(String sql, String message) {
    try {
      parse(sql);
      fail("parsed: " + sql);
    } catch (Exception e) {
      assertTrue(e instanceof ErrorChainException);
      assertEquals(message, e.getMessage());
      assertEquals("393217", ((SqlException) e).getCode());
    }
  }
}
