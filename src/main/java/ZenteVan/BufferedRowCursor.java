/*
 * Reads rows in batches. A subclass's loadNextBatch fills an in-memory list through addBuffered,
 * and moveNext walks that list before it asks for the next batch. Column metadata, counts, reset
 * and listeners come straight from the wrapped source cursor. Values are converted through
 * RowState using the shared context.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

abstract class BufferedRowCursor implements RowCursor {

  private RowCursor source;
  private int rowIndex;
  private List<Object[]> buffer;
  protected RowContext context;


  protected BufferedRowCursor(RowCursor source, RowContext context,
      boolean createBuffer) {
    this.source = source;
    this.context = context;

    rowIndex = RowState.INITIAL;

    // Only cursors built with createBuffer true can use moveNext, bufferedCount and getValueAt,
    // because all three read this list.
    if (createBuffer) {
      buffer = new ArrayList<>();
    }
  }

  protected RowCursor getSource() {
    return source;
  }

  protected void addBuffered(Object[] row) {
    buffer.add(row);
  }

  /**
   * Expected to add the batch's rows with addBuffered and to return false when no rows remain.
   */
  public abstract boolean loadNextBatch() throws Exception;

  public int bufferedCount() throws Exception {
    return buffer.size();
  }

  @Override
  public boolean isRowSelected(int index) throws Exception {

    // Rewinds the position. If rows are already buffered it reports true without asking the
    // source; otherwise the source decides.
    rowIndex = RowState.INITIAL;

    if ((buffer != null) && (buffer.size() > 0)
        || source.isRowSelected(index)) {
      return true;
    }

    return false;
  }

  @Override
  public boolean nextResult() throws Exception {
    return false;
  }

  @Override
  public boolean moveNext() throws Exception {

    rowIndex++;

    if (rowIndex < buffer.size()) {
      return true;
    }

    // At the end of a batch the cursor rewinds, drops the old rows and loads new ones. The second
    // increment below then moves one step past INITIAL, to the first row of the new batch.
    rowIndex = RowState.INITIAL;

    buffer.clear();

    if (!loadNextBatch()) {
      return false;
    }

    rowIndex++;

    return true;
  }

  @Override
  public void reset() throws Exception {
    source.reset();
  }

  @Override
  public ColumnMetadata2[] getColumnDefinitions() throws Exception {
    return source.getColumnDefinitions();
  }

  @Override
  public Object getObject(int column) throws Exception {
    return getValueAt(column, getColumnDefinitions()[column].getColumnSize());
  }

  @Override
  public Object getValueAt(int column, int type) throws Exception {
    return RowState.convert(buffer.get(rowIndex)[column], column, type,
        getColumnDefinitions(), context);
  }

  @Override
  public int getColumnCount() {
    return source.getColumnCount();
  }

  @Override
  public int getRowCount() throws Exception {
    return source.getRowCount();
  }

  @Override
  public void addListener(ThrowingConsumer listener) {
    source.addListener(listener);
  }
}
