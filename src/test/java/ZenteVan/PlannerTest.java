package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * The values a filter evaluated in the driver works on: the three-valued logic of NULL in AND and
 * OR (a comparison with NULL is UNKNOWN, and UNKNOWN is not TRUE, so the row is left out), how
 * values compare (numbers by value, text by the connection's QueryEngineMode, NULL first), and
 * which functions the planner counts as aggregates when it splits a query; and the planner stage
 * (EventStage) splitting a query BigQuery cannot take whole: the table reads go to the stage below,
 * the joins, WHERE, GROUP BY, UNION, ORDER BY and LIMIT are evaluated in the driver.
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

	// ------------------------------------------------------------------ the planner stage

	/** The stage below the planner: it answers the SELECTs it gets from two tables held here, and keeps their SQL. */
	private static class Tables extends AbstractMetadata {
		final List<String> received = new ArrayList<String>();

		Tables() {
			super(null, null);
		}

		@Override
		public RowCursor execute(Connection2 plan, QuerySettings args, int maxRows) throws Exception {
			QuerySource query = plan.getResultSet().getPlan();
			received.add(query.getText());
			RootNode select = query.getRoot();
			String table = select.getFrom().getName();
			String[] names = table.equals("customers") ? new String[] { "id", "name", "city" } : new String[] { "id", "customer_id", "total" };
			Object[][] data = table.equals("customers")
					? new Object[][] { { 1, "Ann", "Oslo" }, { 2, "Bob", "Rome" }, { 3, "Cid", null } }
					: new Object[][] { { 10, 1, 50 }, { 11, 1, 25 }, { 12, 2, 40 }, { 13, 4, 99 } };
			List<Integer> picked = new ArrayList<Integer>();
			for (BaseExpression item : select.getColumns()) {
				for (int i = 0; i < names.length; i++) {
					if (item.isWildcard() || (item instanceof ColumnRef && ((ColumnRef) item).getColumnName().equalsIgnoreCase(names[i])))
						picked.add(i);
				}
			}
			ColumnInfo[] columns = new ColumnInfo[picked.size()];
			for (int i = 0; i < columns.length; i++) {
				String name = names[picked.get(i)];
				columns[i] = new ColumnInfo(name.equals("name") || name.equals("city") ? Types.VARCHAR : Types.INTEGER, table, null, name, name, 100, 0);
			}
			Vector<Vector> rows = new Vector<Vector>();
			for (Object[] row : data) {
				Vector<Object> values = new Vector<Object>();
				for (int p : picked)
					values.add(row[p]);
				rows.add(values);
			}
			return new TaskRunner(null, null).load(columns, rows).getCursor();
		}
	}

	/** A function the application registers: BigQuery does not have it, so a query calling it is evaluated in the driver. */
	private static final FunctionDef INITIAL = new AbstractFunction("INITIAL", Types.VARCHAR, 1, 1) {
		public Object evaluate(EvalContext context, Object[] args) {
			return args[0] == null ? null : String.valueOf(args[0]).substring(0, 1);
		}
	};

	private static List<List<Object>> run(Tables below, String sql) throws Exception {
		FunctionRegistry.register(INITIAL);
		try {
			EventStage stage = new EventStage(null, below, null);
			RowCursor cursor = stage.execute(new ExecutionContext2(null, new LogSink2(SqlQuery.parse(sql), 0)), new QuerySettings(), 0);
			List<List<Object>> rows = new ArrayList<List<Object>>();
			while (cursor.moveNext()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++)
					row.add(cursor.getObject(i) instanceof BigDecimal ? ((BigDecimal) cursor.getObject(i)).intValue() : cursor.getObject(i));
				rows.add(row);
			}
			return rows;
		} finally {
			FunctionRegistry.REGISTERED.remove("INITIAL");
		}
	}

	private static List<Object> row(Object... values) {
		return Arrays.asList(values);
	}

	@Test
	public void aQueryGoesDownWholeUnlessItCallsAFunctionOfTheDriver() throws Exception {
		FunctionRegistry.register(INITIAL);
		try {
			assertTrue(EventStage.isPushedWhole(SqlQuery.parse("SELECT city, COUNT(*), SUM(id) FROM customers GROUP BY city").getRoot(), null));
			assertFalse(EventStage.isPushedWhole(SqlQuery.parse("SELECT initial(name) FROM customers").getRoot(), null));
			// also in a subquery or a side of a UNION
			assertFalse(EventStage.isPushedWhole(SqlQuery.parse("SELECT id FROM customers WHERE id IN (SELECT id FROM orders WHERE INITIAL(total) = '5')").getRoot(), null));
			assertFalse(EventStage.isPushedWhole(SqlQuery.parse("SELECT name FROM customers UNION SELECT INITIAL(name) FROM customers").getRoot(), null));
			// a built-in function of the driver that the settings do not list among BigQuery's
			assertFalse(EventStage.isPushedWhole(SqlQuery.parse("SELECT SOUNDEX(name) FROM customers").getRoot(), null));
		} finally {
			FunctionRegistry.REGISTERED.remove("INITIAL");
		}

		// taken whole: the stage below gets the statement as it is
		Tables below = new Tables();
		assertEquals(3, run(below, "SELECT * FROM customers").size());
		assertEquals(Arrays.asList("SELECT * FROM customers"), below.received);
	}

	@Test
	public void theTablesAreReadBelowWithTheConditionsOnThemAloneAndTheRestIsEvaluatedHere() throws Exception {
		Tables below = new Tables();
		List<List<Object>> rows = run(below, "SELECT c.name, o.total FROM customers c JOIN orders o ON c.id = o.customer_id "
				+ "WHERE o.total > 30 AND INITIAL(c.name) = 'A'");
		assertEquals(Arrays.asList(row("Ann", 50)), rows);
		// the driver's function stays here; the condition on orders alone goes down with its read
		assertEquals(Arrays.asList("SELECT * FROM `customers` AS c", "SELECT * FROM `orders` AS o WHERE (o.total > 30)"), below.received);
	}

	@Test
	public void anOuterJoinKeepsItsWhereClauseHereAndNullFollowsThreeValuedLogic() throws Exception {
		Tables below = new Tables();
		List<List<Object>> rows = run(below, "SELECT c.name, INITIAL(c.name) AS i, COUNT(o.id) AS n, SUM(o.total) AS s "
				+ "FROM customers c LEFT JOIN orders o ON c.id = o.customer_id WHERE o.total > 30 OR o.total IS NULL "
				+ "GROUP BY c.name ORDER BY s DESC");
		// pushing "o.total > 30" into the read of orders would keep Ann with no order (a NULL row): it stays here
		assertEquals(Arrays.asList("SELECT * FROM `customers` AS c", "SELECT * FROM `orders` AS o"), below.received);
		// Ann: 50 (25 is dropped); Bob: 40; Cid has no order: the NULL row passes "IS NULL", COUNT(o.id) is 0, SUM is NULL, last in DESC
		assertEquals(Arrays.asList(row("Ann", "A", 1L, 50), row("Bob", "B", 1L, 40), row("Cid", "C", 0L, null)), rows);
	}

	@Test
	public void aComparisonWithNullIsUnknownAndTheRowIsLeftOut() throws Exception {
		// Cid's city is NULL: city <> 'Oslo' is UNKNOWN, and so is NOT (city = 'Oslo')
		assertEquals(Arrays.asList(row("Bob")), run(new Tables(), "SELECT name FROM customers WHERE INITIAL(name) <> 'X' AND city <> 'Oslo'"));
		assertEquals(Arrays.asList(row("Bob")), run(new Tables(), "SELECT name FROM customers WHERE NOT (city = 'Oslo') AND INITIAL(name) IS NOT NULL"));
		// UNKNOWN OR TRUE is TRUE
		assertEquals(3, run(new Tables(), "SELECT name FROM customers WHERE city = 'Oslo' OR INITIAL(name) <> 'X'").size());
		// NOT IN a list holding NULL is never TRUE
		assertEquals(0, run(new Tables(), "SELECT name FROM customers WHERE INITIAL(name) NOT IN ('Z', NULL)").size());
		assertEquals(Arrays.asList(row("Cid")), run(new Tables(), "SELECT name FROM customers WHERE INITIAL(city) IS NULL"));
	}

	@Test
	public void aJoinGroupOrderAndUnionAreEvaluatedHere() throws Exception {
		Tables below = new Tables();
		List<List<Object>> rows = run(below, "SELECT INITIAL(c.name) AS k, COUNT(*) AS n FROM customers c JOIN orders o ON c.id = o.customer_id "
				+ "GROUP BY INITIAL(c.name) UNION ALL SELECT name, id FROM customers ORDER BY n DESC, k LIMIT 4");
		// the right side of the UNION goes down whole
		assertTrue(below.received.contains("SELECT name, id FROM customers"));
		assertEquals(Arrays.asList(row("Cid", 3), row("A", 2L), row("Bob", 2), row("Ann", 1)), rows);

		// UNION without ALL keeps one of equal rows
		assertEquals(3, run(new Tables(), "SELECT INITIAL(name) FROM customers UNION SELECT INITIAL(name) FROM customers").size());
		assertEquals(6, run(new Tables(), "SELECT INITIAL(name) FROM customers UNION ALL SELECT INITIAL(name) FROM customers").size());
	}

	@Test
	public void theColumnsOfAQueryEvaluatedHereAreDescribedHere() throws Exception {
		FunctionRegistry.register(INITIAL);
		try {
			Tables below = new Tables();
			ParsedResult described = new EventStage(null, below, null).parse(new ExecutionContext2(null,
					new LogSink2(SqlQuery.parse("SELECT INITIAL(name) AS k, COUNT(*) AS n FROM customers GROUP BY INITIAL(name)"), 0)));
			assertEquals(2, described.getComponents().length);
			assertEquals("k", described.getComponents()[0].getColumnName());
			assertEquals("n", described.getComponents()[1].getColumnName());
			assertEquals(Arrays.asList("SELECT * FROM `customers`"), below.received);
		} finally {
			FunctionRegistry.REGISTERED.remove("INITIAL");
		}
	}
}
