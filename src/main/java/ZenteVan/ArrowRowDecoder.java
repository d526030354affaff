/*
 * Decodes the serialized Arrow record batch in each streamed read response into string rows, and
 * writes them into pages taken from the StorageReader. For each record, the fields are walked
 * against the schema while a position index into the skip and type-id tables advances. A
 * RecordNode tree collects values and nested lists, and fillRows then flattens it into rows. Full
 * pages are handed on as they fill. Once the row limit from onRowCount is reached, or an error
 * occurs, finish is called and later responses are ignored.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class ArrowRowDecoder implements RowEventListener {

  /**
   * Rows still wanted; -1 turns off the limit checks, and the value shrinks as full pages are
   * handed on.
   */
  private int rowLimit;
  private HashMap lookup;
  private int[] skipTable;
  private int[] typeIds;
  private StorageReader batchWriter;
  private ArrowSchema schema;
  private ResultSink currentBatch;
  private boolean failed;
  /**
   * Index into skipTable and typeIds, reset to 1 for each record and moved by writeValue as it
   * walks the schema.
   */
  private int position;
  private RecordNode nestingState;
  
  ArrowRowDecoder(StorageReader batchWriter, ArrowSchema schema) {
    this.batchWriter=batchWriter;
    this.schema=schema;
    this.failed=false;
  }
  
  
  /**
   * Sets failed before calling finish so onRow drops every later response; e is null when the row
   * limit has been met rather than on an error.
   */
  private void fail(Exception e) {
    failed=true;
    batchWriter.finish(e);
  }
  
  @Override
  public void onRowCount(int rowCount) {
    this.rowLimit=rowCount;
  }
  
  @Override
  public void onProgress(int progress) {
    
  }
  
  @Override
  public void onEnd(boolean b) {
    
  }
    
  public void setSkipTable(int[] table) {
    this.skipTable=table;
  }

  public void setTypeIds(int[] table) {
    this.typeIds=table;
  }


  public void setLookup(HashMap lookup) {
    this.lookup=lookup;
  }

  @Override
  public void onRow(ReadRequest rows) {
    if (failed)
      return;

    
    try {
      byte[] data=((com.google.cloud.bigquery.storage.v1.ReadRowsResponse)rows.getRequest()).getArrowRecordBatch().getSerializedRecordBatch().toByteArray();

      MetadataReader2 reader=new MetadataReader2(data);
      FlatTableReader footer=reader.readRecord();
      SequenceDecoder row=reader.readRows(footer.readTable(), footer.readShort(), schema);
      
      
      // Get the number of records in this batch
      int rowCount = row.getField(0).getCapacity();

      // load initial batch
      if (currentBatch==null)
        this.currentBatch=batchWriter.nextPage();
      else if (currentBatch.isFull()) {
        // A page left full by the previous response is handed on before this response's rows are
        // added.
        try {
          batchWriter.onPage(currentBatch);
          currentBatch=batchWriter.nextPage();
        } catch (SqlException e) {
          fail(e);
        }
      }
      
      int fieldCount=row.getFieldCount();
      for (int i=0;i<rowCount;i++) {
        // start record      
        nestingState=RecordNode.root();
        position=1;
                
        for (int j=0;j<fieldCount;j++) {
          // get top level element for the field type 
          Object fieldValue=row.getField(j).getValue(i);
          FlatTableView fieldType=schema.getField(j);
          // step through all nested elements
          writeValue(fieldType, fieldValue, false);
        }
        
        // end record
        nestingState.computeWidth();
        
        // walk down the list of nodes, constructing a list of nested lists
        ArrayList list=new ArrayList();
        // fillRows may add several Vectors for one record; each is written below as its own row,
        // with entry k going to column k.
        nestingState.fillRows(list, lookup, 0, rowLimit);
        
        try {
          for (int j=0;j<list.size();j++) {
            // start new batch?
            if (currentBatch.isFull()) {
              batchWriter.onPage(currentBatch);
              currentBatch=batchWriter.nextPage();
            }
            currentBatch.startRow();
            
            for (int k=0;k<((Vector)list.get(j)).size();k++) {
              currentBatch.setValue(k, (String)((Vector)list.get(j)).get(k));
            }
          }
        } catch (SqlException e) {
          fail(e);
        }
      }

      // Computed before the flush below, because that flush lowers rowLimit and clears
      // currentBatch.
      boolean scanMax=rowLimit!=-1 &&  currentBatch.getRowCount()>=rowLimit;
      
      if (currentBatch.isFull()) {
        // For example, a limit of 100 and a full page of 40 rows leaves 60.
        if (rowLimit>0)
          rowLimit=rowLimit-currentBatch.getRowCount();
        batchWriter.onPage(currentBatch);
        currentBatch=null;
      }
      
      if (rowLimit!=-1) {
        if (scanMax) {
          // complete scan
          this.fail((Exception)null);
        }
      }
    
    } catch (Exception e) {
      this.fail(e);
    }
  }

  
  /**
   * Handles one schema node per call, chosen by type code. Code 1 only jumps position by
   * skipTable. Code 13 pushes the field name as a path prefix unless called for a child, then
   * recurses into each list element with the element type at the same index. Code 12 makes each
   * item a child node. Any other code is formatted and stored as a leaf value.
   */
  private void writeValue(FlatTableView fieldType, Object value, boolean isChild) throws Exception {

    if (fieldType.getByteField()==1) {
      position=position+skipTable[position];
    } else if (fieldType.getByteField()==13) {
      if (!isChild)
        nestingState.pushPrefix(fieldType.getTextField());
      // follow path to all child elements
      position++;
      List list=(List)value;
      int index=0;
      
      Iterator iter=list.iterator();
      while (iter.hasNext()) {
        Object item=iter.next();
        writeValue(fieldType.getElement(index++),item,false);
      }
            
      if (!isChild)
        nestingState.popPrefix();
    } else if (fieldType.getByteField()==12) {
      List list=(List)value;
            
      // next element contains list of child elements
      FlatTableView v=fieldType.getElement(0);
      
      int listStart=position;

      nestingState.beginPath(fieldType.getTextField());
      
      Iterator iter=list.iterator();
      while (iter.hasNext()) {
        Object fv=iter.next();
        nestingState=nestingState.addChild();
        // Each item restarts at listStart so every item reads the same schema positions;
        // afterwards the jump uses skipTable at listStart, e.g. listStart 5 with skipTable[5]
        // equal to 3 moves position to 8.
        position=listStart;
        writeValue(v, fv, true);
        nestingState=nestingState.computeWidth();
      }
      nestingState.clearCurrent();
      
      // skip to end of array
      position=listStart;
      position=position+skipTable[position];
    } else {      
      // write a field value
      String text=formatValue(fieldType, value,false);      
      // Child values are stored without a name, so list items hold bare values while top-level
      // fields keep their field name.
      nestingState.setValue(isChild ? null : fieldType.getTextField(), text);
      position++;
    }    
  }
  
  /**
   * Returns null for a null value; forChild wraps bytes, dates, times, timestamps and intervals in
   * double quotes and escapes strings.
   */
  private String formatValue(FlatTableView fieldType, Object value, boolean forChild) throws Exception {
    
    if (value==null)
      return null;
    
    switch (fieldType.getByteField()) {
      case 2 :
        return value+"";
      case 3 :
        return value+"";
      case 4 :
        if (forChild)
          return "\""+StringUtil.encodeBytes((byte[])value)+"\"";
        return StringUtil.encodeBytes((byte[])value);
      case 5 :
        if (forChild)
          return StringUtil.escape((String)value,true);
        return (String)value;
      case 6 :
        return ((Boolean)value).booleanValue()?"true":"false";
        
      case 7 :
        return value+"";

      case 8 :
        if (forChild) {
          // The value counts days, so 2 becomes 172800 seconds before formatting.
          long seconds = ((Integer)value).intValue()*86400;
          DateTimeValue dateValue=DateTimeValue.fromEpoch(seconds, false);
          return "\""+dateValue.format("yyyy-MM-dd")+"\"";
        } 
        return ArrowRowReader.formatDate((Integer)value);

      case 9 :
        if (forChild) {
          // Integer division by one million gives whole seconds, e.g. 3500000 becomes 3 and the
          // remainder is dropped.
          long seconds=(Long)value/(1000*1000);
          DateTimeValue timeValue=DateTimeValue.fromEpoch(seconds, false);
          return "\""+timeValue.format("HH:mm:ss")+"\"";
        }        
        return ArrowRowReader.formatTimestampMillis((Long)value);
        
      case 10 :
        if (forChild) {
          long seconds=(Long)value/(1000*1000);
          DateTimeValue timestamp=DateTimeValue.fromEpoch(seconds, false);
          return "\""+timestamp.toString()+"\"";
        }

        // the column's type id selects the output format
        if (typeIds[position]==4)
          return ArrowRowReader.formatDatetime((Long)value);
        return ArrowRowReader.formatTimestampNanos((Long)value);

      case 11 :
        Object obj[]=(Object[])value;
        // The three parts are read as longs, and the third is divided by 1000 before formatting.
        String intervalValue=TemporalFormat.formatIntervalParts(((Long)obj[0]).longValue(),((Long)obj[1]).longValue(),((Long)obj[2]).longValue()/1000);
        if (forChild)
          return "\""+intervalValue+"\"";
        return intervalValue;
                                    
      default:
        throw new RuntimeException("Unexpected Arrow type decode request "+fieldType.getByteField());    
    }
  }


  @Override
  public void onFinish() throws SqlException {
    // Hands on the last partial page only if it holds rows; a null page, already handed on in
    // onRow, is skipped.
    if (currentBatch!=null) {
      if (currentBatch.getRowCount()>0) {
        batchWriter.onPage(currentBatch);
      }
    }
  }
}
