package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * A row cursor over rows held in memory (type info and other metadata lists the driver builds itself).
 */
public class InMemoryResultSet implements RowCursor {
  private final ColumnDescriptor2[] columns;
  private final TypeHandler typeHandler;
  private final List<Object[]> rows = new ArrayList<Object[]>();
  private int cursor = -1;

  public InMemoryResultSet(ColumnDescriptor2[] columns, TypeHandler typeHandler) {
    this.columns = columns;
    this.typeHandler = typeHandler;
  }

  public void addRow(Object[] row) {
    Object[] copy = new Object[columns.length];
    System.arraycopy(row, 0, copy, 0, Math.min(row.length, copy.length));
    rows.add(copy);
  }

  /** A cursor over memory goes forward only. */
  @Override
  public boolean nextResult() throws Exception {
    return false;
  }

  /** Steps to the next row. */
  @Override
  public boolean moveNext() throws Exception {
    if (cursor < rows.size()) {
      cursor++;
    }
    return cursor < rows.size();
  }

  /** -1 rewinds to before the first row; says whether rows remain ahead. */
  @Override
  public boolean isRowSelected(int rowIdx) throws Exception {
    if (rowIdx == -1) {
      cursor = -1;
    }
    return cursor + 1 < rows.size();
  }

  @Override
  public void reset() throws Exception {
    cursor = -1;
  }

  @Override
  public ColumnMetadata2[] getColumnDefinitions() throws Exception {
    return columns;
  }

  @Override
  public Object getObject(int i) throws Exception {
    if (cursor < 0 || cursor >= rows.size() || i < 0 || i >= columns.length) {
      return null;
    }
    return rows.get(cursor)[i];
  }

  /** The value of column i converted to the SQL type asked for. */
  @Override
  public Object getValueAt(int i, int type) throws Exception {
    Object value = getObject(i);
    if (value == null || typeHandler == null) {
      return value;
    }
    return typeHandler.convert(value, type, 0);
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public int getRowCount() throws Exception {
    return rows.size();
  }

  /** All rows are in memory from the start: there is nothing to report to listeners. */
  @Override
  public void addListener(ThrowingConsumer listener) {
  }
}
