/*
 * Presents another row cursor's rows with one extra trailing column whose value is always false,
 * while navigation, row selection, row counts and listeners go straight to the wrapped cursor. The
 * enlarged column definitions are built on first request and cached until reset, so they track the
 * wrapped cursor's current column set.
 */
package ZenteVan;

public class AppendedColumnTable implements RowCursor {


    @Override
    public boolean nextResult() throws Exception {
        return delegate.nextResult();
    }

    @Override
    public boolean moveNext() throws Exception {
        return delegate.moveNext();
    }

    @Override
    public boolean isRowSelected(int rowIndex) throws Exception {
        return delegate.isRowSelected(rowIndex);
    }

    @Override
    public void reset() throws Exception {
        delegate.reset();
        // Dropping the cache makes the next getColumnDefinitions rebuild from the delegate, whose
        // columns may differ after its reset.
        columnDefinitions = null;
    }

    @Override
    public ColumnMetadata2[] getColumnDefinitions() throws Exception {
        // Built once and reused until reset; callers share the same array instance.
        if (columnDefinitions == null) {
            ColumnMetadata2[] innerDefinitions = delegate.getColumnDefinitions();
            int count = innerDefinitions.length;
            // One slot longer than the delegate's array: with 3 delegate columns, indices 0 to 2
            // are copied and the extra column takes index 3.
            ColumnMetadata2[] definitions = new ColumnMetadata2[count + 1];
            for (int i = 0; i < count; i++) {
                definitions[i] = innerDefinitions[i];
            }
            // extra column after the delegate's columns; its value is always false
            definitions[count] = new ColumnDescriptor2(
                    count, "", "", "", "",
                    "_cdatasync_deleted", "_cdatasync_deleted",
                    16, 0, 0, 0,
                    0, false, false, false,
                    true, false, false,
                    false, null, null,
                    null);
            columnDefinitions = definitions;
        }
        return columnDefinitions;
    }

    @Override
    public Object getObject(int columnIndex) throws Exception {

        // An index equal to the delegate's column count is the appended column. With 4 delegate
        // columns, index 4 returns false, and every other index, in range or not, is left to the
        // delegate.
        if (columnIndex == delegate.getColumnCount()) {
            return false;
        }
        return delegate.getObject(columnIndex);
    }

    @Override
    public Object getValueAt(int columnIndex, int rowIndex) throws Exception {

        // Same rule as getObject; the row index is not consulted for the appended column.
        if (columnIndex == delegate.getColumnCount()) {
            return false;
        }
        return delegate.getValueAt(columnIndex, rowIndex);
    }

    @Override
    public int getColumnCount() {
        // Counts the appended column, so this is one more than the delegate reports.
        return delegate.getColumnCount() + 1;
    }

    @Override
    public int getRowCount() throws Exception {
        return delegate.getRowCount();
    }

    @Override
    public void addListener(ThrowingConsumer listener) {
        delegate.addListener(listener);
    }

    public AppendedColumnTable(RowCursor delegate) {
        this.delegate = delegate;
    }

    private RowCursor delegate;
    private ColumnMetadata2[] columnDefinitions;
}
