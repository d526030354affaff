package ZenteVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The rules rows and their metadata follow on their way to a result set: a cursor steps through
 * its rows with moveNext() and has one result; column metadata keeps its type, size, scale,
 * nullability and label through the copies the engine makes; values convert by JDBC type.
 */
public class RowDataTest {

	@Test
	public void cursorStepsThroughItsRowsOnceAndRewinds() throws Exception {
		Vector<Vector> rows = new Vector<Vector>();
		rows.add(new Vector<Object>(Arrays.asList("a", 1)));
		rows.add(new Vector<Object>(Arrays.asList("b", 2)));
		RowCursor cursor = new TaskRunner(null, null)
				.load(new ColumnInfo[] { new ColumnMetadata2("Name", Types.VARCHAR, 20), new ColumnMetadata2("N", Types.INTEGER, 10) }, rows)
				.getCursor();

		assertFalse(cursor.nextResult()); // no further result
		assertTrue(cursor.moveNext());
		assertEquals("a", cursor.getObject(0));
		assertTrue(cursor.moveNext());
		assertEquals(2, cursor.getObject(1));
		assertFalse(cursor.moveNext());
		assertEquals(-1, cursor.getUpdateCount());

		cursor.isRowSelected(-1);
		assertTrue(cursor.moveNext());
		assertEquals("a", cursor.getObject(0));

		RowCursor update = new TaskRunner(null, null).setUpdateCount(3).build();
		assertEquals(0, update.getColumnCount());
		assertEquals(3, update.getUpdateCount());
	}

	@Test
	public void columnMetadataSurvivesTheEnginesCopies() {
		// index, catalog, schema, table, table alias, name, alias, type, digits, size, precision, scale, flags...
		ColumnMetadata2 price = new ColumnMetadata2(4, "p", "d", "t", "tt", "price", "cost", Types.NUMERIC, 0, 40, 38, 9,
				false, false, false, true, true, false, false, "NUMERIC", "the price", Arrays.asList("SystemDataType", "NUMERIC"));

		ColumnDescriptor2 c = ColumnDescriptor2.create(0, "t", "tt", "price", "amount", price);
		assertEquals(0, c.getDataType()); // its index in the result
		assertEquals(Types.NUMERIC, c.getColumnSize());
		assertEquals(40, c.getRadix());
		assertEquals(38, c.getPrecision());
		assertEquals(9, c.getScale());
		assertTrue(c.isUnsigned()); // takes nulls
		assertFalse(c.isAutoIncrement());
		assertEquals("amount", c.getLabel());
		assertEquals("NUMERIC", c.getProperty("systemdatatype"));

		ColumnMetadata2 upper = ColumnMetadata2.withFlags(c, 1);
		assertEquals("PRICE", upper.getColumnName());
		assertEquals(Types.NUMERIC, upper.getColumnSize());
		assertTrue(upper.isUnsigned());
		assertEquals("amount", upper.getCollation());

		ColumnMetadata2 copy = c.copy();
		assertEquals(c.getColumnSize(), copy.getColumnSize());
		assertEquals(c.getDefaultValue(), copy.getDefaultValue());
	}

	@Test
	public void valuesConvertByJdbcType() throws Exception {
		TypeHandler h = TypeHandler.factory.create();
		assertEquals(new BigDecimal("12.35"), h.parse("12.345", Types.DECIMAL, 2));
		assertEquals(Integer.valueOf(7), h.convert("7", Types.INTEGER, 0));
		assertEquals(Long.valueOf(7), h.convert(7, Types.BIGINT, 0));
		assertEquals(Boolean.TRUE, h.convert("1", Types.BOOLEAN, 0));
		assertEquals(DateTimeValue.DATE, ((DateTimeValue) h.convert("2024-01-02", Types.DATE, 0)).getKind());
		assertEquals("2024-01-02", h.convert(DateTimeValue.parse("2024-01-02 10:00:00"), Types.DATE, 0).toString());
		assertEquals("abc", new String((byte[]) h.convert("YWJj", Types.VARBINARY, 0), "UTF-8"));
		assertNull(h.parse("", Types.INTEGER, 0));

		assertNull(h.parse("x1", Types.INTEGER, 0)); // lenient: unreadable text is null
		h.setStrict(true);
		try {
			h.parse("x1", Types.INTEGER, 0);
			fail("a strict handler refuses text that is not of the type");
		} catch (SqlException expected) {
		}
	}
}
