package ZenteVan;

public interface RowSource {
    

    boolean moveNext() throws Exception;
    boolean movePrevious() throws Exception;
    boolean isRowSelected(int rowIdx) throws Exception;
    void reset() throws Exception;
    ColumnInfo[] getColumnDefinitions() throws Exception;
    Object getObject(int i) throws Exception;
    Object getValueAt(int row, int column) throws Exception;
    int getColumnCount();
    int getRowCount() throws Exception;

    public void addListener(ChangeListener listener); 
}
