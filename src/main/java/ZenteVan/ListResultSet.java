/*
 * Turns a list of literal value expressions into a forward-only, single-result row cursor held in
 * memory. The constructor converts every row up front. The first row fixes the column count, names
 * and SQL types, and later rows are converted using those definitions. The cursor starts before
 * the first row, moveNext advances it, and isRowSelected(-1) rewinds it.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

public class ListResultSet implements RowCursor
{
	private List<Object[]> rows;
	private final ExpressionList<Expression2> columnNames;
	private int cursor;
	private ColumnMetadata2[] columns;
	private final ObjectConverter converter;
	
	private ListResultSet(final ExpressionList<Expression2> columnNames, final ExpressionList<Expression2> values) {
		this.cursor = -1;
		this.converter = new ObjectConverter();
		this.columnNames = ((columnNames == null) ? new ExpressionList<>() : columnNames);
		this.buildRows(values);
	}
	
	/**
	 * An ArgumentList becomes a row with one cell per item, and any other non-null value becomes a
	 * one-column row. A null entry is stored as a null row. For example, two ArgumentLists of two
	 * items each give two rows over two columns.
	 */
	private void buildRows(final ExpressionList<Expression2> values) {
		final int size = values.size();
		this.rows = new ArrayList<>(size);
		for (int i = 0; i < size; ++i) {
			final Expression2 value = values.get(i);
			Object[] row = null;
			if (value instanceof ArgumentList) {
				final Expression2[] items = ((ArgumentList)value).getItems();
				row = new Object[items.length];
				if (i == 0) {
					this.columns = new ColumnMetadata2[items.length];
				}
				for (int j = 0; j < items.length; ++j) {
					if (i == 0) {
						final int type = items[j].getValue().getSqlType();
						String name = "Column" + j;
						if (j < this.columnNames.size()) {
							name = ((ColumnExpression)this.columnNames.get(j)).getName();
						}
						// Each name comes from columnNames by position when one is present,
						// otherwise it is ColumnN. create passes no names, so its columns are
						// always Column0, Column1 and so on.
						this.columns[j] = ColumnDescriptor2.create(j, null, null, name, name, new ColumnMetadata2(name, type, j));
					}
					final Object raw = items[j].getValue().getObject();
					try {
						// A value that fails conversion is left as null in its row; the build does
						// not fail.
						row[j] = this.converter.convert(raw, this.columns[j].getColumnSize(), this.columns[j].getCharOctetLength(), "");
					}
					catch (Exception ex) {}
				}
			}
			else if (value != null) {
				if (i == 0) {
					String name = "Column0";
					if (this.columnNames.size() > 0) {
						name = ((ColumnExpression)this.columnNames.get(0)).getName();
					}
					this.columns = new ColumnMetadata2[] { ColumnDescriptor2.create(0, null, null, name, name, new ColumnMetadata2(name, value.getValue().getSqlType(), 0)) };
				}
				row = new Object[1];
				final Object raw = value.getValue().getObject();
				try {
					row[0] = this.converter.convert(raw, this.columns[0].getColumnSize(), this.columns[0].getCharOctetLength(), "");
				}
				catch (Exception ex2) {}
			}
			this.rows.add(row);
		}
	}
	
	public static RowCursor create(final ConnectionHandle2 valuesTable) {
		return new ListResultSet(null, valuesTable.getArguments());
	}
	
	@Override
	public boolean nextResult() throws Exception {
		return false;
	}
	
	@Override
	public boolean moveNext() throws Exception {
		++this.cursor;
		return this.cursor < this.rows.size();
	}
	
	@Override
	public boolean isRowSelected(final int rowIdx) throws Exception {
		if (rowIdx == -1) {
			this.cursor = -1;
			return true;
		}
		return false;
	}
	
	@Override
	public void reset() throws Exception {
	}
	
	@Override
	public ColumnMetadata2[] getColumnDefinitions() throws Exception {
		return this.columns;
	}
	
	@Override
	public Object getObject(final int index) throws Exception {
		// An index outside 0..columnCount-1 returns null instead of throwing. The cursor must be
		// on a row, meaning moveNext has returned true.
		return (index >= 0 && index < this.getColumnCount()) ? this.rows.get(this.cursor)[index] : null;
	}
	
	@Override
	public Object getValueAt(final int n, final int n2) throws Exception {
		return (n >= 0 && n < this.getColumnCount()) ? this.rows.get(this.cursor)[n] : null;
	}
	
	@Override
	public int getColumnCount() {
		return this.columns.length;
	}
	
	@Override
	public int getRowCount() throws Exception {
		return -1;
	}
	
	@Override
	public void addListener(final ThrowingConsumer throwingConsumer) {
	}
}
