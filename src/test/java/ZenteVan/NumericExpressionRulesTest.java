package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * GREATEST and MOD: the functions the engine finds by name (their NULL and error cases), and the
 * compiled expression nodes that type their result (GreatestFunction, ModFunction).
 */
public class NumericExpressionRulesTest {

  private static Object call(String name, Object... args) throws Exception {
    FunctionDef f = FunctionRegistry.find(name);
    if (f == null) {
      fail("no function " + name);
    }
    return f.evaluate(new DefaultEvalContext(null), args);
  }

  private static void assertFails(String name, Object... args) {
    try {
      call(name, args);
      fail(name + " should fail");
    } catch (SqlException expected) {
    } catch (Exception e) {
      fail(name + " failed with " + e);
    }
  }

  @Test
  public void greatestTakesTheLargestAndNullWins() throws Exception {
    assertEquals(3, call("GREATEST", 3, 1, 2));
    assertEquals("c", call("greatest", "b", "c", "a"));
    assertEquals("x", call("GREATEST", "x"));
    assertNull(call("GREATEST", 1, null, 5));
    assertNull(call("GREATEST", null, 1));
    assertFails("GREATEST");
  }

  @Test
  public void modKeepsTheSignOfTheDividend() throws Exception {
    assertEquals(1L, call("MOD", 7, 3));
    assertEquals(-1L, call("MOD", -7L, 3));
    assertEquals(1.5, call("MOD", 7.5, 2));
    assertEquals(new BigDecimal("1.5"), call("MOD", new BigDecimal("7.5"), 2));
    assertNull(call("MOD", null, 3));
    assertNull(call("MOD", 3, null));
    assertFails("MOD", 1, 0);
    assertFails("MOD", 1);
    assertFails("MOD", "a", 2);
  }

  /** An evaluation context over no table: functions from the registry, values by ObjectConverter. */
  private static final class Context extends ConnectionContext2 {
    private final RowContext converter = new ObjectConverter();

    public TableMetadataSource getConfig() { return null; }
    public RowContext getMetadata() { return converter; }
    public RowContext getDataTypes() { return converter; }
    public Command2 getStatement() { return null; }
    public RowCursor getResultSet() { return null; }
    public ColumnMetadata2 openReader(BaseExpression binding) { return null; }
    public FunctionDef openWriter(FunctionCall binding) { return FunctionRegistry.find(binding.getName()); }
    public boolean isReadOnly() { return false; }
    public Hashtable<String, Object> getAllProperties() { return new Hashtable<String, Object>(); }
  }

  private static QueryEvaluator literal(Object value, int sqlType) {
    return new LiteralExpression(value, new ResultType(sqlType, 0, 0, 0));
  }

  private static FunctionCall call(String name) {
    return new FunctionCall(name, new ExpressionList<Expression2>());
  }

  @Test
  public void greatestNodeTakesTheTypeOfHighestPrecedence() throws Exception {
    ConnectionContext2 c = new Context();
    GreatestFunction g = new GreatestFunction(call("GREATEST"),
        Arrays.asList(literal(3, Types.INTEGER), literal(2.5, Types.DOUBLE)));
    assertEquals(Types.DOUBLE, g.compile(c).sqlType);
    assertEquals(3.0, g.evaluate(c, null));
    GreatestFunction withNull = new GreatestFunction(call("GREATEST"),
        Arrays.asList(literal(3, Types.INTEGER), literal(null, Types.INTEGER)));
    assertNull(withNull.evaluate(c, null));
  }

  @Test
  public void modNodeTypesItsResult() throws Exception {
    ConnectionContext2 c = new Context();
    ModFunction whole = new ModFunction(call("MOD"), Arrays.asList(literal(7, Types.INTEGER), literal(3L, Types.BIGINT)));
    assertEquals(Types.BIGINT, whole.compile(c).sqlType);
    assertEquals(1L, whole.evaluate(c, null));
    ModFunction dbl = new ModFunction(call("MOD"), Arrays.asList(literal(7, Types.INTEGER), literal(2.0, Types.DOUBLE)));
    assertEquals(Types.DOUBLE, dbl.compile(c).sqlType);
    assertEquals(1.0, dbl.evaluate(c, null));
    ModFunction text = new ModFunction(call("MOD"), Arrays.asList(literal("7", Types.VARCHAR), literal("2", Types.VARCHAR)));
    try {
      text.compile(c);
      fail("MOD of two strings should not compile");
    } catch (SqlException expected) {
    }
  }

  @Test
  public void typeLimitsFillTheSizesNotGiven() {
    assertEquals(Arrays.toString(new int[] { 10, 10, 0 }),
        Arrays.toString(TypeLimits.defaultsFor(null, Types.INTEGER, null, null, null, false)));
    assertEquals(Arrays.toString(new int[] { 38, 38, 9 }),
        Arrays.toString(TypeLimits.defaultsFor(null, Types.DECIMAL, null, null, null, false)));
    assertEquals(Arrays.toString(new int[] { 2000, 12, 2 }),
        Arrays.toString(TypeLimits.defaultsFor(null, Types.VARCHAR, null, 12, 2, false)));
    ResultType t = new TypeLimits(null).createResultType(Types.DECIMAL, null, 20, null);
    assertEquals(38, t.columnSize);
    assertEquals(20, t.precision);
    assertEquals(9, t.scale);
  }
}
