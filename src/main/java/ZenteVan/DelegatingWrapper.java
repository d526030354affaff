/*
 * Base for RowCursor wrappers that forward each cursor call to an optional delegate. Without a
 * delegate, every call returns a neutral value: false for navigation and selection, null for
 * columns and values, 0 columns and -1 rows. reset and addListener then do nothing. getPosition
 * never consults the delegate and always returns -1.
 */
package ZenteVan;

public abstract class DelegatingWrapper implements RowCursor {
   protected RowCursor delegate;

   protected DelegatingWrapper(RowCursor dataSet) {
      this.delegate = dataSet;
   }

   /**
    * Leaves delegate null; subclasses may assign the protected field later.
    */
   protected DelegatingWrapper() {
   }

   public RowCursor getDelegate() {
      return this.delegate;
   }

   public int getPosition() throws Exception {
      return -1;
   }

   @Override
   public boolean nextResult() throws Exception {
      return this.delegate != null ? this.delegate.nextResult() : false;
   }

   @Override
   public boolean moveNext() throws Exception {
      return this.delegate != null ? this.delegate.moveNext() : false;
   }

   @Override
   public boolean isRowSelected(int rowNum) throws Exception {
      return this.delegate != null ? this.delegate.isRowSelected(rowNum) : false;
   }

   @Override
   public void reset() throws Exception {
      if (this.delegate != null) {
         this.delegate.reset();
      }

   }

   @Override
   public ColumnMetadata2[] getColumnDefinitions() throws Exception {
      return this.delegate != null ? this.delegate.getColumnDefinitions() : null;
   }

   @Override
   public Object getObject(int columnNum) throws Exception {
      return this.delegate != null ? this.delegate.getObject(columnNum) : null;
   }

   @Override
   public Object getValueAt(int rowNum, int columnNum) throws Exception {
      return this.delegate != null ? this.delegate.getValueAt(rowNum, columnNum) : null;
   }

   @Override
   public int getColumnCount() {
      return this.delegate != null ? this.delegate.getColumnCount() : 0;
   }

   @Override
   public int getRowCount() throws Exception {
      return this.delegate != null ? this.delegate.getRowCount() : -1;
   }

   @Override
   public void addListener(ThrowingConsumer queryListener) {
      if (this.delegate != null) {
         this.delegate.addListener(queryListener);
      }

   }
}
