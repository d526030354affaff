package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The normaliser's GROUP BY and ORDER BY rules: a GROUP BY on one constant key puts all rows in one
 * group (no GROUP BY for aggregates, DISTINCT for constants); an ORDER BY on a string constant or on
 * a position outside the select list is refused; the nested-table rule's name test.
 */
public class GroupOrderRulesTest {

  private static String apply(QueryRuleBase rule, String sql) throws Exception {
    Command2 query = new SqlParser(sql).parseStatement();
    rule.apply(query);
    return query.toSql();
  }

  @Test
  public void aConstantGroupByKeyIsOneGroup() throws Exception {
    List<Exception> errors = new ArrayList<Exception>();
    assertEquals("SELECT COUNT(*) AS n FROM t WHERE x > 1 GROUP BY NULL",
        apply(new EmptyGroupByVisitor(null, errors), "SELECT COUNT(*) AS n FROM t WHERE x > 1 GROUP BY NULL"));
    assertEquals("SELECT DISTINCT 'a' AS k FROM t",
        apply(new EmptyGroupByVisitor(null, errors), "SELECT 'a' AS k FROM t GROUP BY 'x'"));
    // a column, or a number (a position in the select list), stays a key
    assertEquals("SELECT x, COUNT(*) FROM t GROUP BY x",
        apply(new EmptyGroupByVisitor(null, errors), "SELECT x, COUNT(*) FROM t GROUP BY x"));
    assertEquals("SELECT x, COUNT(*) FROM t GROUP BY 1",
        apply(new EmptyGroupByVisitor(null, errors), "SELECT x, COUNT(*) FROM t GROUP BY 1"));
    assertTrue(errors.isEmpty());
  }

  @Test
  public void orderByChecksItsConstants() throws Exception {
    List<Exception> errors = new ArrayList<Exception>();
    apply(new OrderByRule(null, errors), "SELECT a, b FROM t ORDER BY 2 DESC, a");
    assertTrue(errors.isEmpty());
    apply(new OrderByRule(null, errors), "SELECT a, b FROM t ORDER BY 'a'");
    assertEquals(1, errors.size());
    apply(new OrderByRule(null, errors), "SELECT a, b FROM t ORDER BY 3");
    assertEquals(2, errors.size());
    // with * the positions are not known before the table is read
    apply(new OrderByRule(null, errors), "SELECT * FROM t ORDER BY 3");
    assertEquals(2, errors.size());
  }

  @Test
  public void nestedTableNamesArePaths() {
    assertTrue(ExpressionUtil.isNestedTable("orders.items"));
    assertFalse(ExpressionUtil.isNestedTable("orders"));
    assertFalse(ExpressionUtil.isNestedTable("orders."));
    assertFalse(ExpressionUtil.isNestedTable(null));
  }
}
