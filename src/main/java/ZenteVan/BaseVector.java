/*
 * Base for column vectors. It holds a source table view, a row count and capacity that init copies
 * from a header, and a null bitmap read one bit per row. Subclasses supply values, columns and
 * children, and getValueOrFail throws unless a subclass overrides it.
 */
package ZenteVan;

import java.util.List;

public abstract class BaseVector
{
   protected FlatTableView source;
   protected int rowCount;
   protected int capacity;
   protected BufferView bitmap;
  
   public BaseVector(FlatTableView tDefinition)
   {
      source = tDefinition;
   }

   
   private SqlException unsupportedOperation()
   {
      return ExceptionFactory.create(new ErrorInfo2(
         "Unsupported operation for vector '"+getClass().getSimpleName()+"'"
      ));
   }


   public FlatTableView getSource()
   {
      return source;
   }


   public abstract Object getValue(int idx) throws Exception;

   
   public Object getValueOrFail(int idx) throws Exception 
   {
      throw unsupportedOperation();
   }

   public int getCapacity()
   {
      return capacity;
   }

   public abstract void setColumns(List<FlatTableView> columns) throws Exception;

   public abstract List<BaseVector> getChildren();

   public void init(VectorHeader header, List<BufferView> buffers) throws Exception
   {
      capacity = (int) header.getCapacity();
      rowCount = (int) header.getRowCount();
   }


 
   /**
    * A rowCount of 0 reports no nulls and a rowCount equal to capacity reports every row null,
    * both without reading the bitmap; otherwise a 0 bit marks the row null.
    */
   public boolean isNull(int index) throws Exception
   {
      if( rowCount==0 )
      {
         return false;
      }
      else if( rowCount==capacity )
      {
         return true;
      }
      return getBit(index)==0;
   }


   /*
    * Reads the bit for the given index from the bitmap.
   */
   protected int getBit(int index) throws Exception
   {
      // The byte is index>>3 and the bit is index&7, counting from the low bit, so index 10 reads
      // bit 2 of byte 1.
      return (bitmap.getByte(index >> 3) >> (index & 7)) & 1;
   }
}
