/*
 * Turns Avro-encoded read responses into flat string rows and hands them to the reader page by
 * page. onRow decodes each response's binary rows with a RecordParser, which calls back into
 * onStartValue, onValue, onStartArray, onEndArray and onEndValue. Those callbacks drive a small
 * state machine held in state and stateStack, build a RecordNode tree for each record, and walk
 * the typeCodes and skipTable slots through fieldIndex and indexStack. When a top-level record
 * closes, its tree is flattened into rows and copied into the current ResultSink, which is sent
 * when full and once more in onFinish.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

class AvroRecordHandler
  implements RecordParserListener, RowEventListener
{
  /**
   * Row cap from onRowCount; -1 means no cap. A positive cap shrinks by the size of each full
   * batch that is sent.
   */
  private int limit;
  private StorageReader reader;
  private RecordParser parser;
  private ResultSink currentBatch;
  /**
   * Set by fail; once true, every parser callback returns at once, so nothing more is added after
   * an error or after the limit is reached.
   */
  private boolean failed;
  /**
   * skipTable[i] is added to slot i to jump past field i and its nested slots, when a value is
   * dropped or an array ends.
   */
  private int[] skipTable;
  /**
   * Per-slot type codes indexed by fieldIndex; code 7 sends a field through the interval branch
   * and code 8 through the range branch.
   */
  private int[] typeCodes;
  private HashMap nameIndex;
  /**
   * State codes: 0 outside a record, 1 inside a top-level record, 2 inside a named field, 3 inside
   * a synthetic value within a named field, 4 inside an array, 5 inside a synthetic array element.
   */
  private int state;
  private IntStack stateStack;
  /**
   * Current slot in typeCodes and skipTable; it restarts at 1 for each top-level record.
   */
  private int fieldIndex;
  /**
   * Holds the array's slot, pushed at array start, and above it the element's first slot, pushed
   * at each element start.
   */
  private IntStack indexStack;
  private RecordNode currentNode;
  /**
   * Nesting depth inside an interval-typed field; its parts collect in months, days and micros and
   * are written out when the depth returns to zero.
   */
  private int intervalDepth;
  private String intervalKey;
  private long months;
  private long days;
  private long micros;
  /**
   * Same scheme as intervalDepth, for range-typed fields whose bounds collect in rangeStart and
   * rangeEnd.
   */
  private int rangeDepth;
  private String rangeKey;
  private String rangeStart;
  private String rangeEnd;
  
  AvroRecordHandler(StorageReader reader, AvroSchema schema)
  {
    this.reader = reader;
    this.parser = new RecordParser(this);
    this.parser.setSchema(schema);
    this.limit = -1;
    this.state = 0;
    this.failed = false;
    this.stateStack = new IntStack();
    this.indexStack = new IntStack();
  }
  
  private void fail(Exception e)
  {
    this.failed = true;
    this.reader.finish(e);
  }
  
  public void onEnd() {}
  
  public void onRowCount(int limit)
  {
    this.limit = limit;
  }
  
  public void onEnd(boolean success) {}
  
  public void onProgress(int rows) {}
  
  public void onSchema(AvroSchema schema) {}
  
  public void setSkipTable(int[] skipTable)
  {
    this.skipTable = skipTable;
  }
  
  public void setTypeCodes(int[] typeCodes)
  {
    this.typeCodes = typeCodes;
  }
  
  public void setNameIndex(HashMap nameIndex)
  {
    this.nameIndex = nameIndex;
  }
  
  public void onRow(ReadRequest request)
  {
    if (this.failed) {
      return;
    }
    try
    {
      // The request must hold a BigQuery Storage ReadRowsResponse; a failed cast is caught below
      // and passed to fail.
      byte[] data = ((com.google.cloud.bigquery.storage.v1.ReadRowsResponse)request.getRequest()).getAvroRows().getSerializedBinaryRows().toByteArray();
      
      // Every buffer is decoded from state 0 with an empty state stack.
      this.stateStack.clear();
      this.state = 0;
      this.parser.decode(data, 0, data.length);
    }
    catch (Exception e)
    {
      fail(e);
    }
  }
  
  public void onFinish()
    throws SqlException
  {
    // Sends the last, partly filled batch; a missing or empty batch is not sent.
    if ((this.currentBatch != null) && (this.currentBatch.getRowCount() > 0)) {
      this.reader.onPage(this.currentBatch);
    }
  }
  
  private void pushState(int newState)
  {
    this.stateStack.push(this.state);
    this.state = newState;
  }
  
  private void popState()
  {
    this.state = this.stateStack.pop();
  }
  
  public void onStartValue(String exPrefix, AvroSchema schema, FeedEntry shape, ParseBuffer context)
  {
    if (this.failed) {
      return;
    }
    String fullPrefix = exPrefix;
    // A synthetic name moves the state machine instead of naming a field.
    if (RecordDecoder.isSyntheticName(fullPrefix)) {
      switch (this.state)
      {
      case 0: 
        // New top-level record: a fresh root node, with field numbering starting at slot 1.
        this.currentNode = RecordNode.root();
        pushState(1);
        this.fieldIndex = 1;
        break;
      case 2: 
        pushState(3);
        break;
      case 4: 
        // A record inside an array gets its own child node, and its fields start one slot after
        // the array's slot, e.g. an array at slot 4 gives element fields from slot 5.
        this.currentNode = this.currentNode.addChild();
        pushState(5);
        this.fieldIndex = (this.indexStack.peek() + 1);
        this.indexStack.push(this.fieldIndex);
        break;
      default: 
        throw new RuntimeException("This is a bug, in unexpected Avro parser state " + this.state);
      }
    } else if (this.typeCodes[this.fieldIndex] == 7)
    {
      // Only the outermost interval entry records the key; inside an array the value has no name,
      // so the key is null.
      if (this.intervalDepth == 0) {
        this.intervalKey = (this.state == 4 ? null : fullPrefix);
      }
      this.intervalDepth += 1;
    }
    else if (this.typeCodes[this.fieldIndex] == 8)
    {
      if (this.rangeDepth == 0) {
        this.rangeKey = (this.state == 4 ? null : fullPrefix);
      }
      this.rangeDepth += 1;
    }
    else
    {
      // Ordinary named field: its name is pushed as a prefix on the node for nested values, and
      // the slot advances.
      pushState(2);
      this.currentNode.pushPrefix(fullPrefix);
      this.fieldIndex += 1;
    }
  }
  
  public void onEndValue()
  {
    if (this.failed) {
      return;
    }
    // Inner values of an interval only lower the depth; the formatted interval is written when the
    // outermost one closes.
    if (this.intervalDepth > 0)
    {
      this.intervalDepth -= 1;
      if (this.intervalDepth == 0)
      {
        // Inside an array, each value goes into a new child node; computeWidth's result becomes
        // the current node again, and fieldIndex goes back to the slot on top of indexStack for
        // the next element.
        if (this.state == 4) {
          this.currentNode = this.currentNode.addChild();
        }
        String value = TemporalFormat.formatIntervalParts(this.months, this.days, this.micros);
        this.currentNode.setValue(this.intervalKey, value);
        this.fieldIndex += 1;
        if (this.state == 4)
        {
          this.currentNode = this.currentNode.computeWidth();
          this.fieldIndex = this.indexStack.peek();
        }
      }
      return;
    }
    if (this.rangeDepth > 0)
    {
      this.rangeDepth -= 1;
      if (this.rangeDepth == 0)
      {
        if (this.state == 4) {
          this.currentNode = this.currentNode.addChild();
        }
        // The range text is half-open, e.g. bounds 1.500000 and 3.000000 give [1.500000,
        // 3.000000).
        String value = "[" + this.rangeStart + ", " + this.rangeEnd + ")";
        this.currentNode.setValue(this.rangeKey, value);
        this.fieldIndex += 1;
        if (this.state == 4)
        {
          this.currentNode = this.currentNode.computeWidth();
          this.fieldIndex = this.indexStack.peek();
        }
      }
      return;
    }
    switch (this.state)
    {
    case 1: 
      // A batch is taken from the reader only when the first record completes after the previous
      // batch was sent.
      if (this.currentBatch == null) {
        try
        {
          this.currentBatch = this.reader.nextPage();
        }
        catch (SqlException e)
        {
          fail(e);
          return;
        }
      }
      this.currentNode.computeWidth();
      try
      {
        ArrayList list = new ArrayList();
        // fillRows turns the tree into rows, one Vector of strings each, using nameIndex and
        // limit; a full batch is sent and replaced before the next row starts, so one record's
        // rows can span batches.
        this.currentNode.fillRows(list, this.nameIndex, 0, this.limit);
        for (int i = 0; i < list.size(); i++)
        {
          if (this.currentBatch.isFull())
          {
            this.reader.onPage(this.currentBatch);
            this.currentBatch = this.reader.nextPage();
          }
          this.currentBatch.startRow();
          for (int j = 0; j < ((Vector)list.get(i)).size(); j++) {
            this.currentBatch.setValue(j, (String)((Vector)list.get(i)).get(j));
          }
        }
      }
      catch (SqlException e)
      {
        fail(e);
      }
      // Evaluated before a full batch is sent and cleared. It is false once the batch holds limit
      // rows or more, e.g. a limit of 100 with 100 rows.
      boolean allReceived = (this.limit == -1) || (this.currentBatch.getRowCount() < this.limit);
      if (this.currentBatch.isFull()) {
        try
        {
          // A positive limit shrinks by the rows just sent, e.g. 250 minus a full batch of 100
          // leaves 150.
          if (this.limit > 0) {
            this.limit -= this.currentBatch.getRowCount();
          }
          this.reader.onPage(this.currentBatch);
        }
        catch (SqlException e)
        {
          fail(e);
        }
        this.currentBatch = null;
      }
      if (!allReceived) {
        // Reaching the limit stops decoding: fail(null) sets failed and finishes the reader with
        // no exception.
        fail(null);
      }
      popState();
      break;
    case 2: 
      // Leaving a named field removes the prefix that onStartValue pushed.
      this.currentNode.popPrefix();
      popState();
      break;
    case 3: 
      popState();
      break;
    case 5: 
      // End of a record element in an array: fieldIndex returns to the element's first slot popped
      // from indexStack, which leaves the array's slot on top for onEndArray.
      this.currentNode = this.currentNode.computeWidth();
      this.fieldIndex = this.indexStack.pop();
      popState();
      break;
    default: 
      throw new RuntimeException("This is a bug, unexpected Avro parser state " + this.state);
    }
  }
  
  public void onStartArray(String fieldName, AvroSchema schema, FeedEntry shape, ParseBuffer context)
  {
    if (this.failed) {
      return;
    }
    // Saves the array's slot; onEndArray pops it to jump past the whole array.
    this.indexStack.push(this.fieldIndex);
    this.currentNode.beginPath(fieldName);
    pushState(4);
  }
  
  public void onEndArray()
  {
    if (this.failed) {
      return;
    }
    switch (this.state)
    {
    case 4: 
      this.currentNode.clearCurrent();
      int temp = this.indexStack.pop();
      // Skips the array slot and all its nested slots, e.g. slot 4 with skipTable[4] = 3 continues
      // at slot 7.
      this.fieldIndex = (temp + this.skipTable[temp]);
      popState();
      break;
    default: 
      throw new RuntimeException("This is a bug, unexpected Avro parser state " + this.state);
    }
  }
  
  public void onStartStruct(String fullName, AvroSchema schema, FeedEntry shape, ParseBuffer context) {}
  
  public void onValue(String fullName, AvroSchema schema, FeedEntry shape, Object value, ParseBuffer context)
  {
    if (this.failed) {
      return;
    }
    if (this.intervalDepth > 0)
    {
      // Interval parts arrive as named longs and are only stored here; onEndValue formats them.
      if (fullName.equals("months")) {
        this.months = ((Long)value).longValue();
      } else if (fullName.equals("days")) {
        this.days = ((Long)value).longValue();
      } else if (fullName.equals("microseconds")) {
        this.micros = ((Long)value).longValue();
      }
      return;
    }
    if (this.rangeDepth > 0)
    {
      if (schema.type == AvroType.Int)
      {
        // Days since 1970-01-01 converted to 100-nanosecond ticks since 0001-01-01.
        if (fullName.equals("start"))
        {
          long days = ((Long)value).longValue();
          
          // Adding 719162 counts the days from the start date given above, and one day of
          // 100-nanosecond ticks is 86400 × 10,000,000 = 864000000000.
          days = (days + 719162L) * 864000000000L;
          DateTimeValue date = DateTimeValue.fromTicks(days, false);
          this.rangeStart = date.format("yyyy-MM-dd");
        }
        else if (fullName.equals("end"))
        {
          long days = ((Long)value).longValue();
          
          days = (days + 719162L) * 864000000000L;
          DateTimeValue date = DateTimeValue.fromTicks(days, false);
          this.rangeEnd = date.format("yyyy-MM-dd");
        }
      }
      else if (schema.type == AvroType.CLong)
      {
        if (fullName.equals("start"))
        {
          // The bound is divided by one million and printed with six decimals, e.g. 1500000
          // becomes 1.500000.
          double secs = ((Long)value).longValue() / 1000000.0D;
          this.rangeStart = String.format("%.6f", new Object[] { Double.valueOf(secs) });
        }
        else if (fullName.equals("end"))
        {
          double secs = ((Long)value).longValue() / 1000000.0D;
          this.rangeEnd = String.format("%.6f", new Object[] { Double.valueOf(secs) });
        }
      }
      else if (fullName.equals("start")) {
        this.rangeStart = ((String)value);
      } else if (fullName.equals("end")) {
        this.rangeEnd = ((String)value);
      }
      return;
    }
    // Array items get a child node each and no field name.
    if (this.state == 4) {
      this.currentNode = this.currentNode.addChild();
    }
    // A null formatted value is dropped, and fieldIndex jumps past the field's slots by skipTable
    // instead of by one.
    String valString = AvroValueFormat.format(this.typeCodes[this.fieldIndex], schema, value);
    if (valString != null)
    {
      this.currentNode.setValue(this.state == 4 ? null : fullName, valString);
      this.fieldIndex += 1;
    }
    else
    {
      this.fieldIndex += this.skipTable[this.fieldIndex];
    }
    if (this.state == 4)
    {
      this.currentNode = this.currentNode.computeWidth();
      this.fieldIndex = this.indexStack.peek();
    }
  }
}
