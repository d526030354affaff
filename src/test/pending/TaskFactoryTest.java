package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The statement dispatch of the session's task factory (TaskBuilder): SQL text becomes the statement
 * task of its kind, on the session and with the parsed statement.
 * Needs in the build: TaskBuilder, ConnectionContext, DataQuery (CachedQueryBuilder),
 * StoredProcedureStatement, QueryIgnoredTask, ConnectionSettings2.getTaskFactory().
 */
public class TaskFactoryTest {

  @Test
  public void sqlTextBecomesTheTaskOfItsStatementKind() throws Exception {
    ConnectionSettings2 session = new ConnectionSettings2();
    TaskBuilder factory = session.getTaskFactory();

    ConnectionContext select = factory.create(session, 4, "SELECT a FROM t WHERE b = ?");
    assertTrue(select instanceof DataQuery);
    assertSame(session, select.getContext());
    assertEquals(StatementType.SELECT, select.getPlan().getStatementType());
    assertEquals(1, select.getPlan().getParameterCount());

    assertTrue(factory.create(session, 4, "INSERT INTO t (a) VALUES (1)") instanceof DataQuery);
    assertTrue(factory.create(session, 4, "EXEC p @x = 1") instanceof StoredProcedureStatement);
    assertTrue(factory.create(session, 4, "CALL p(1)") instanceof StoredProcedureStatement);
    assertTrue(factory.create(session, new QuerySource(null, null, StatementType.UNKNOWN)) instanceof QueryIgnoredTask);
  }
}
