package ZenteVan;

/**
 * Implementations must supply every member except getUpdateCount and close, whose defaults suit a
 * source holding its rows in memory.
 */
public interface RowSource {
    

    boolean nextResult() throws Exception;
    boolean moveNext() throws Exception;
    boolean isRowSelected(int rowIdx) throws Exception;
    void reset() throws Exception;
    ColumnInfo[] getColumnDefinitions() throws Exception;
    Object getObject(int i) throws Exception;
    Object getValueAt(int column, int type) throws Exception;
    int getColumnCount();
    int getRowCount() throws Exception;

    public void addListener(ThrowingConsumer listener); 

    /** The rows changed by the statement that made the source; -1 when it returns rows. */
    default int getUpdateCount() throws Exception {
        return -1;
    }

    /** Releases what the source holds; a source of rows held in memory has nothing to release. */
    default void close() throws Exception {
    }
}
