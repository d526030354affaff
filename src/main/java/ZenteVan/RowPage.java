package ZenteVan;

import java.util.Arrays;
import java.util.HashMap;

/**
 * A page of rows filled by a download (ResultSink) and read by the reading side (Page): the
 * values of its rows in one array, row r starting at offsets[r]. Pages are reused: close() empties
 * one for the next fill.
 */
public class RowPage implements ResultSink, Page {
	private final PageDownloadQueue owner;
	private final String[] columnNames;
	private final HashMap<String, Integer> columnIndex;
	private final int capacity;
	private final int[] offsets;
	private final Object[] values;
	private int rowCount;

	public RowPage(PageDownloadQueue owner, String[] columnNames, HashMap<String, Integer> columnIndex, int capacity, int[] offsets) {
		this.owner = owner;
		this.columnNames = columnNames;
		this.columnIndex = columnIndex;
		this.capacity = capacity;
		this.offsets = offsets;
		this.values = new Object[capacity * columnNames.length];
	}

	/** The queue the page belongs to. */
	public PageDownloadQueue getOwner() {
		return owner;
	}

	@Override
	public void startRow() throws SqlException {
		if (isFull()) {
			throw ExceptionFactory.create(new ErrorInfo2("The page is full: " + capacity + " rows."));
		}
		rowCount++;
	}

	@Override
	public void setValue(int column, Object value) throws SqlException {
		writeAt(rowCount - 1, column, value);
	}

	@Override
	public void writeAt(int row, int column, Object value) throws SqlException {
		if (row < 0 || row >= rowCount || column < 0 || column >= columnNames.length) {
			throw ExceptionFactory.create(new ErrorInfo2("No cell at row " + row + ", column " + column + " of the page."));
		}
		values[offsets[row] + column] = value;
	}

	@Override
	public boolean isFull() {
		return rowCount >= capacity;
	}

	@Override
	public void close() {
		Arrays.fill(values, 0, rowCount * columnNames.length, null);
		rowCount = 0;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String[] getColumnNames() {
		return columnNames;
	}

	@Override
	public Object getValue(int row, int column) {
		return values[offsets[row] + column];
	}

	@Override
	public Object getValue(int row, String column) {
		Integer index = columnIndex.get(column.toLowerCase());
		return index == null ? null : getValue(row, index.intValue());
	}
}
