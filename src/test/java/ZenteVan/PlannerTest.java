package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;

import org.junit.Test;

/**
 * The values a filter evaluated in the driver works on: the three-valued logic of NULL in AND and
 * OR (a comparison with NULL is UNKNOWN, and UNKNOWN is not TRUE, so the row is left out), how
 * values compare (numbers by value, text by the connection's QueryEngineMode, NULL first), and
 * which functions the planner counts as aggregates when it splits a query.
 */
public class PlannerTest {

	private static ThreeValuedBoolean and(QueryResult l, QueryResult r) {
		return ThreeValuedBoolean.logicalAnd(l, r);
	}

	private static ThreeValuedBoolean or(QueryResult l, QueryResult r) {
		return ThreeValuedBoolean.logicalOr(l, r);
	}

	@Test
	public void andOrFollowThreeValuedLogic() {
		ThreeValuedBoolean t = ThreeValuedBoolean.TRUE, f = ThreeValuedBoolean.FALSE, u = ThreeValuedBoolean.UNKNOWN;
		assertSame(t, and(t, t));
		assertSame(f, and(t, f));
		assertSame(u, and(t, u));
		assertSame(f, and(f, u));
		assertSame(f, and(u, f));
		assertSame(u, and(u, u));
		assertSame(t, or(t, u));
		assertSame(t, or(u, t));
		assertSame(u, or(f, u));
		assertSame(f, or(f, f));
		assertSame(u, or(u, u));
		assertEquals("NULL", u.toString());
		assertEquals("true", t.toString());
	}

	@Test
	public void booleanValuesOfTheRowCountAsTrueOrFalseAndNullAsUnknown() {
		QueryResult yes = new ColumnType(Boolean.TRUE, "true", Types.BOOLEAN, false);
		QueryResult no = new ColumnType(Boolean.FALSE, "false", Types.BOOLEAN, false);
		QueryResult nul = ColumnType.NULL_VALUE;
		assertSame(ThreeValuedBoolean.TRUE, and(yes, ThreeValuedBoolean.TRUE));
		assertSame(ThreeValuedBoolean.FALSE, and(no, nul));
		// NULL AND TRUE is UNKNOWN: not TRUE, so a WHERE clause drops the row
		assertSame(ThreeValuedBoolean.UNKNOWN, and(nul, yes));
		assertFalse(and(nul, yes).equals(ThreeValuedBoolean.TRUE));
		// NULL OR TRUE is TRUE: the row stays
		assertSame(ThreeValuedBoolean.TRUE, or(nul, yes));
		assertTrue(nul.hasNoEntries());
	}

	@Test
	public void valuesCompareByValueTextByTheEngineModeAndNullFirst() {
		Block insensitive = new Block(null);
		assertTrue(insensitive.isCaseInsensitive());
		assertEquals(0, new ColumnType(1, null).compareKeys(new ColumnType(new BigDecimal("1.00"), null), insensitive));
		assertTrue(new ColumnType(2L, null).compareKeys(new ColumnType(10, null), insensitive) < 0);
		assertTrue(new ColumnType("10", null).compareKeys(new ColumnType(9, null), insensitive) > 0);
		assertEquals(0, new ColumnType("abc", null).compareKeys(new ColumnType("ABC", null), insensitive));
		assertTrue(ColumnType.NULL_VALUE.compareKeys(new ColumnType(0, null), insensitive) < 0);

		Block sensitive = new Block(new DateContext() {
			public String getProperty(String name) { return "QueryEngineMode".equalsIgnoreCase(name) ? "CaseSensitive" : null; }
			public boolean getBoolean(String name, boolean defaultValue) { return defaultValue; }
			public String getCatalog() { return null; }
			public String getSchema() { return null; }
			public DateValueConverter getDateConverter() { return new DateValueConverter(); }
		});
		assertFalse(sensitive.isCaseInsensitive());
		assertTrue(new ColumnType("abc", null).compareKeys(new ColumnType("ABC", null), sensitive) != 0);
	}

	@Test
	public void aggregatesAreKnownByName() {
		assertTrue(AggregateUtil.isAggregate("count"));
		assertTrue(AggregateUtil.isAggregate("SUM"));
		assertTrue(AggregateUtil.isAggregate("Avg"));
		assertFalse(AggregateUtil.isAggregate("UPPER"));
		assertFalse(AggregateUtil.isAggregate(null));
	}

	@Test
	public void aRowFrameHoldsItsValuesByPosition() {
		ExecutionContext row = new ExecutionContext();
		row.addValue(new ColumnType("a", null));
		row.set(2, new ColumnType(3, null));
		assertEquals(3, row.size());
		assertSame(ColumnType.NULL_VALUE, row.getValue(1));
		assertEquals(3, row.getValue(2).getValue());
		row.clear();
		assertEquals(0, row.size());
	}
}
