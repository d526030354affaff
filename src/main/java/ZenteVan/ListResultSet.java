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
	
	private ListResultSet(final ExpressionList<Expression2> list, final ExpressionList<Expression2> list2) {
		this.cursor = -1;
		this.converter = new ObjectConverter();
		this.columnNames = ((list == null) ? new ExpressionList<>() : list);
		this.buildRows(list2);
	}
	
	private void buildRows(final ExpressionList<Expression2> list) {
		final int size = list.size();
		this.rows = new ArrayList<>(size);
		for (int i = 0; i < size; ++i) {
			final Expression2 value = list.get(i);
			Object[] array = null;
			if (value instanceof ArgumentList) {
				final Expression2[] items = ((ArgumentList)value).getItems();
				array = new Object[items.length];
				if (i == 0) {
					this.columns = new ColumnMetadata2[items.length];
				}
				for (int j = 0; j < items.length; ++j) {
					if (i == 0) {
						final int type = items[j].getValue().getSqlType();
						String string = "Column" + j;
						if (j < this.columnNames.size()) {
							string = ((ColumnExpression)this.columnNames.get(j)).getName();
						}
						this.columns[j] = ColumnDescriptor2.create(j, null, null, string, string, new ColumnMetadata2(string, type, j));
					}
					final Object raw = items[j].getValue().getObject();
					try {
						array[j] = this.converter.convert(raw, this.columns[j].getColumnSize(), this.columns[j].getCharOctetLength(), "");
					}
					catch (Exception ex) {}
				}
			}
			else if (value != null) {
				if (i == 0) {
					String string2 = "Column0";
					if (this.columnNames.size() > 0) {
						string2 = ((ColumnExpression)this.columnNames.get(0)).getName();
					}
					this.columns = new ColumnMetadata2[] { ColumnDescriptor2.create(0, null, null, string2, string2, new ColumnMetadata2(string2, value.getValue().getSqlType(), 0)) };
				}
				array = new Object[1];
				final Object raw2 = value.getValue().getObject();
				try {
					array[0] = this.converter.convert(raw2, this.columns[0].getColumnSize(), this.columns[0].getCharOctetLength(), "");
				}
				catch (Exception ex2) {}
			}
			this.rows.add(array);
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
	public boolean isRowSelected(final int n) throws Exception {
		if (n == -1) {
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
