package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The DDL statements as the BigQuery operations read them: DROP SCHEMA (dataset delete) and CREATE TABLE. */
public class BigQueryDdlStatementsTest {

  @Test
  public void dropSchemaIsADatasetDropAndDropTableIsNot() throws Exception {
    SqlQuery q = SqlQuery.parse("DROP SCHEMA IF EXISTS sales");
    assertTrue(q.getStatement() instanceof DropSchemaStatement);
    assertEquals(StatementType.DROP_SCHEMA, q.getType());
    assertEquals("sales", q.getDropSchema().getName());
    assertTrue(q.getDropSchema().getIfExists());

    assertFalse(SqlQuery.parse("DROP SCHEMA sales").getDropSchema().getIfExists());

    SqlQuery table = SqlQuery.parse("DROP TABLE sales");
    assertNull(table.getDropSchema());
    assertEquals(StatementType.DROP_TABLE, table.getType());
  }

  @Test
  public void createTableGivesTableColumnsAndIfNotExists() throws Exception {
    CreateTableStatement ct = SqlQuery.parse("CREATE TABLE IF NOT EXISTS proj.ds.t (id INT64, name STRING)").getCreateTable();
    assertNotNull(ct);
    assertEquals("t", ct.getTableName());
    assertEquals("proj", ct.getTableRef().getProjectId());
    assertEquals("ds", ct.getTableRef().getDatasetId());
    assertEquals(2, ct.getColumns().size());
    assertEquals("name", ct.getColumns().get(1).name);
    assertTrue(ct.isIfNotExists());
    assertNull(ct.getAsSelect());
    assertNull(SqlQuery.parse("SELECT 1").getCreateTable());
  }
}
