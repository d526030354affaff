package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The rules of the SQL functions the driver evaluates, looked up by name as the engine does. */
public class FunctionRulesTest {

  /** Connection settings holding only the properties a test sets. */
  private static DateContext settings(final String... nameValues) {
    final Map<String, String> props = new HashMap<String, String>();
    for (int i = 0; i + 1 < nameValues.length; i += 2) {
      props.put(nameValues[i].toLowerCase(), nameValues[i + 1]);
    }
    return new DateContext() {
      public String getProperty(String name) { return props.get(name.toLowerCase()); }
      public boolean getBoolean(String name, boolean defaultValue) { return StringUtil.toBoolean(getProperty(name), defaultValue); }
      public String getCatalog() { return null; }
      public String getSchema() { return null; }
      public DateValueConverter getDateConverter() { return new DateValueConverter(); }
    };
  }

  private static Object call(DateContext settings, String name, Object... args) throws Exception {
    FunctionDef f = FunctionRegistry.find(name);
    if (f == null) {
      fail("no function " + name);
    }
    return f.evaluate(new DefaultEvalContext(settings), args);
  }

  private static Object call(String name, Object... args) throws Exception {
    return call(settings(), name, args);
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
  public void stringFunctions() throws Exception {
    assertEquals("R163", call("soundex", "Robert"));
    assertEquals("0000", call("SOUNDEX", (Object) null));
    assertEquals("aXcaXc", call("REPLACE", "abcabc", "b", "X"));
    assertNull(call("REPLACE", null, "b", "X"));
    assertEquals("he", call("LEFT", "hello", 2));
    assertEquals("hi", call("LEFT", "hi", 5));
    assertNull(call("LEFT", null, 1));
    assertEquals("aXYef", call("STUFF", "abcdef", 2, 3, "XY"));
    assertEquals("ababab", call("REPLICATE", "ab", 3));
    assertEquals("abcxx", call("TRIM", "LEADING", "x", "xxabcxx"));
    assertEquals("xxabc", call("TRIM", "TRAILING", "x", "xxabcxx"));
    assertEquals("ab ", call("LTRIM", "  ab "));
    assertEquals("  ab", call("RTRIM", "  ab "));
    assertEquals("   ", call("SPACE", 3));
    assertEquals(65, call("UNICODE", "A"));
    assertEquals("b", call("ISNULL", "", "b"));
    assertEquals("a", call("ISNULL", "a", "b"));
  }

  @Test
  public void stringSearchFollowsQueryEngineMode() throws Exception {
    assertEquals(4, call("POSITION", "lo", "hello"));
    assertEquals(4, call("POSITION", "LO", "hello"));
    assertEquals(0, call(settings("QueryEngineMode", "CaseSensitive"), "POSITION", "LO", "hello"));
    assertEquals(1, call("STARTSWITH", "Hello", "he"));
    assertEquals(0, call(settings("QueryEngineMode", "CaseSensitive"), "STARTSWITH", "Hello", "he"));
    assertEquals(2, call("LOCATE", "b", "abcb"));
    assertEquals(4, call("LOCATE", "b", "abcb", 3));
    assertEquals(0, call("LOCATE", "z", "abcb"));
  }

  @Test
  public void stringErrors() throws Exception {
    assertFails("LEFT", "abc", -1);
    assertFails("TRIM", "MIDDLE", "x", "xax");
    assertFails("REPLACE", "a", "b");
    assertFails("XML_ESCAPE", 5);
    assertEquals("aaaa", call(settings("DefaultColumnSize", "4"), "REPLICATE", "a", 4));
    try {
      call(settings("DefaultColumnSize", "4"), "REPLICATE", "a", 5);
      fail("count over DefaultColumnSize");
    } catch (SqlException expected) {
    }
  }

  @Test
  public void numericFunctions() throws Exception {
    assertEquals(1024.0, call("POWER", 2, 10));
    assertNull(call("POWER", null, 2));
    assertEquals(2.57, call("ROUND", 2.567, 2));
    assertEquals(-3.0, call("ROUND", -2.5));
    assertEquals(2.5, call("ROUND", 2.567, 1, 1));
    assertEquals(new BigDecimal("12.7"), call("TRUNC", new BigDecimal("12.789"), 1));
    assertEquals(-1, call("SIGN", -3));
    assertEquals(0, call("SIGN", 0));
    assertEquals(-5, call("NEGATE", 5));
    assertEquals(2.0, (Double) call("LOG", 100, 10), 1e-9);
    assertEquals(3.0, (Double) call("LOG10", 1000), 1e-9);
    assertEquals(Math.PI, call("PI"));
    assertNull(call("SIN", (Object) null));
    assertFails("NEGATE", "x");
    assertFails("TRUNC", true);
    assertFails("PI", 1);
  }

  @Test
  public void dateFunctions() throws Exception {
    assertEquals(2024, call("YEAR", "2024-03-15 10:20:30"));
    assertEquals(10, call("HOUR", "2024-03-15 10:20:30"));
    assertEquals(20, call("MINUTE", "2024-03-15 10:20:30"));
    assertEquals(1, call("QUARTER", "2024-03-15"));
    assertNull(call("YEAR", (Object) null));
    assertEquals(733321, call("TO_DAYS", "2007-10-07"));
    assertFails("TO_DAYS", "1500-01-01");
    assertEquals(0L, ((DateTimeValue) call("FROM_UNIXTIME", 0)).getMillis());
    assertEquals(1500L, ((DateTimeValue) call("FROM_UNIXTIME", 1500, false)).getMillis());
    assertEquals(new DateTimeValue(2024, 3, 16), call("LDWEEK", "2024-03-13"));
    assertEquals(2024, ((DateTimeValue) call("STRTODATE", "2024-03-15", "yyyy-MM-dd")).getYear());
    assertNull(call("STRTODATE", "not a date", "yyyy-MM-dd"));
    assertEquals(new DateTimeValue(2024, 2, 29, 23, 59, 0), call("SMALLDATETIMEFROMPARTS", 2024, 2, 29, 23, 59));
    assertFails("SMALLDATETIMEFROMPARTS", 2024, 13, 1, 0, 0);
    assertFails("YEAR", "not a date");
  }

  @Test
  public void aggregatesAreMarkedAndPassTheRowValue() throws Exception {
    for (String name : new String[] { "COUNT", "SUM", "MAX", "STRING_AGG" }) {
      assertTrue(name, FunctionRegistry.find(name).isAggregate());
    }
    assertFalse(FunctionRegistry.find("SOUNDEX").isAggregate());
    assertEquals(7, call("SUM", 7));
    assertEquals("x", call("MAX", "x"));
    assertEquals(1, call("COUNT", "anything"));
    assertNull(call("SUM"));
  }

  @Test
  public void registeredFunctionComesBeforeBuiltIn() throws Exception {
    FunctionDef mine = new AbstractFunction("SOUNDEX", 12, 1, 1) {
      public Object evaluate(EvalContext context, Object[] args) {
        return "mine";
      }
    };
    FunctionRegistry.register(mine);
    try {
      assertSame(mine, FunctionRegistry.find("soundex"));
    } finally {
      FunctionRegistry.REGISTERED.remove("SOUNDEX");
    }
    assertEquals("R163", call("SOUNDEX", "Robert"));
  }

  @Test
  public void leastComparesAsConditionsDo() throws Exception {
    assertEquals(1, call("LEAST", 3, 1, 2));
    assertEquals("9", call("LEAST", 10, "9"));
    assertEquals("a", call("least", "b", "a", "c"));
    assertEquals("x", call("LEAST", "x"));
    assertNull(call("LEAST", 1, null, 0));
    assertFails("LEAST");
  }

  @Test
  public void jsonMaxMinReadArraysAndValues() throws Exception {
    assertEquals(5.0, call("JSON_MAX", "[1, 5, 3]"));
    assertEquals(2.0, call("JSON_MIN", "[4, \"2\"]", "3"));
    assertNull(call("JSON_MAX", (Object) null));
    assertNull(call("JSON_MIN", ""));
    assertFails("JSON_MAX", "[1, abc]");
    assertFails("JSON_MIN", "1", "2", "3");
  }

  @Test
  public void dateDiffFormatterCountsUnitBoundaries() throws Exception {
    DateDiffFunction f = new DateDiffFunction();
    assertEquals("2", f.evaluate(new String[] { "day", "2024-01-01 23:00:00", "2024-01-03 01:00:00" }));
    assertEquals("26", f.evaluate(new String[] { "hh", "2024-01-01 23:00:00", "2024-01-03 01:00:00" }));
    for (String[] args : new String[][] { { "month", "2024-01-01", "2024-02-01" }, { "day", "not a date", "2024-01-01" },
        { "fortnight", "2024-01-01", "2024-01-02" }, { "day", "2024-01-01" } }) {
      try {
        f.evaluate(args);
        fail("DATEDIFF " + java.util.Arrays.toString(args) + " should fail");
      } catch (SqlException expected) {
      }
    }
  }
}
