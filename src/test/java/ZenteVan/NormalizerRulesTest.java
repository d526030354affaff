package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The normaliser's rules that change what a query returns when it is evaluated in the driver:
 * FULL OUTER JOIN as the UNION of the LEFT and RIGHT joins, COUNT(DISTINCT) over a DISTINCT
 * derived table, a bare value as predicate compared with TRUE, an IN over the same table without
 * criteria dropped; and arithmetic parsed as
 * BinaryExpression.
 */
public class NormalizerRulesTest {

  private static String apply(QueryRuleBase rule, String sql, List<Exception> errors) throws Exception {
    Command2 query = new SqlParser(sql).parseStatement();
    rule.apply(query);
    return query.toSql();
  }

  @Test
  public void fullOuterJoinBecomesUnionOfLeftAndRightJoins() throws Exception {
    List<Exception> errors = new ArrayList<Exception>();
    String sql = apply(new FullOuterJoinOperator(null, errors),
        "SELECT a.x, b.y FROM t1 a FULL OUTER JOIN t2 b ON a.id = b.id WHERE a.x > 1", errors);
    assertEquals("SELECT q0.* FROM (SELECT a.x, b.y FROM t1 AS a LEFT OUTER JOIN t2 AS b ON a.id = b.id WHERE a.x > 1"
        + " UNION SELECT a.x, b.y FROM t1 AS a RIGHT OUTER JOIN t2 AS b ON a.id = b.id WHERE a.x > 1) AS q0", sql);
    assertTrue(errors.isEmpty());
    // a FULL join inside a derived table is rewritten too; other joins are left alone
    assertTrue(apply(new FullOuterJoinOperator(null, errors),
        "SELECT * FROM (SELECT a.x FROM t1 a FULL JOIN t2 b ON a.id = b.id) q", errors).contains(" UNION SELECT "));
    assertEquals("SELECT a.x FROM t1 AS a INNER JOIN t2 AS b ON a.id = b.id",
        apply(new FullOuterJoinOperator(null, errors), "SELECT a.x FROM t1 a JOIN t2 b ON a.id = b.id", errors));
  }

  @Test
  public void countDistinctCountsTheRowsOfADistinctDerivedTable() throws Exception {
    List<Exception> errors = new ArrayList<Exception>();
    assertEquals("SELECT COUNT(cd0.c0) AS n FROM (SELECT DISTINCT x AS c0 FROM t WHERE y > 1) AS cd0",
        apply(new CountDistinctFunction(null, errors), "SELECT COUNT(DISTINCT x) AS n FROM t WHERE y > 1", errors));
    // with GROUP BY the query stays as it is
    assertEquals("SELECT COUNT(DISTINCT x) FROM t GROUP BY y",
        apply(new CountDistinctFunction(null, errors), "SELECT COUNT(DISTINCT x) FROM t GROUP BY y", errors));
  }

  @Test
  public void bareValuesStandingAsPredicatesAreComparedWithTrue() throws Exception {
    List<Exception> errors = new ArrayList<Exception>();
    assertEquals("SELECT a FROM t INNER JOIN u ON u.flag = true WHERE f = true AND NOT (g(y) = true) AND x > 1",
        apply(new PredictTrueOperator(null, errors),
            "SELECT a FROM t JOIN u ON u.flag WHERE f AND NOT g(y) AND x > 1", errors));
  }

  @Test
  public void inOverTheSameTableWithoutCriteriaBecomesIsNotNull() throws Exception {
    List<Exception> errors = new ArrayList<Exception>();
    // a NULL a is in no IN list, so its rows stay out
    assertEquals("SELECT a FROM t WHERE a IS NOT NULL AND b > 1",
        apply(new SubQueryCriteria(null, errors), "SELECT a FROM t WHERE a IN (SELECT a FROM t) AND b > 1", errors));
    assertEquals("SELECT a FROM t WHERE a IS NOT NULL",
        apply(new SubQueryCriteria(null, errors), "SELECT a FROM t WHERE a IN (SELECT a FROM t)", errors));
    // a subquery with criteria of its own, or over another table, stays
    assertEquals("SELECT a FROM t WHERE a IN (SELECT a FROM t WHERE c = 2)",
        apply(new SubQueryCriteria(null, errors), "SELECT a FROM t WHERE a IN (SELECT a FROM t WHERE c = 2)", errors));
    assertEquals("SELECT a FROM t WHERE a IN (SELECT a FROM u)",
        apply(new SubQueryCriteria(null, errors), "SELECT a FROM t WHERE a IN (SELECT a FROM u)", errors));
    assertTrue(errors.isEmpty());
  }

  @Test
  public void arithmeticIsParsedAsBinaryExpressions() throws Exception {
    RootNode query = (RootNode) new SqlParser("SELECT a + b * 2 FROM t WHERE x IN (1, 2)").parseStatement();
    BinaryExpression sum = (BinaryExpression) query.getColumns().get(0);
    assertEquals(BinaryOperator.PLUS, sum.getOperator());
    assertEquals(BinaryOperator.MULTIPLY, ((BinaryExpression) sum.getRight()).getOperator());
    assertEquals(2, ((ArgumentList) ((Comparison) query.getWhere()).getRight()).getItems().length);
  }
}
