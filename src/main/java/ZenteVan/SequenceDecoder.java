/*
 * Builds one BaseVector per schema field from a table of row headers and buffer entries inside a
 * byte payload. setSizes must come before loadFields, since getArray uses the element size. Two
 * counters advance across loadField calls in depth-first field order, so each field and child
 * takes the next header and the next run of buffers. Fields with a struct field go into per-group
 * lists instead of the fields array.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Decodes a sequence table into field vectors and their buffers.
 */
public class SequenceDecoder extends FlatTable {
  private int version;
  private int elementSize;
  private int elementHeaderSize;
  private long pendingOffset = -1;
  /**
   * The next buffer entry index and next row header index are shared by every loadField call and
   * never reset, so a second loadFields continues where the first stopped.
   */
  private int nextChildIndex = 0;
  private int nextBufferIndex = 0;
  private Hashtable<String, Integer> nameToIndex;
  private BaseVector[] fields = null;
  private Hashtable<Long, Hashtable> groupOffsets;
  private Hashtable<Long, List<BaseVector>> groupFields;

  /**
   * Constructs from the data containing the sequence table at the specified offset.
   *
   * @param offset the object reference pointing to the block of data
   * @param payload the containing buffer
   * @param schemaVersion the version of the sequence
   * @throws Exception if the reference is invalid
   */
  public SequenceDecoder(int offset, byte[] payload, int schemaVersion) throws Exception {
    super(offset, payload);
    this.version = schemaVersion;
  }

  public void setSizes(int bufferSize, int headerSize) {
    this.elementSize = bufferSize;
    this.elementHeaderSize = headerSize;
  }

  public void loadFields(ArrowSchema arrowSchema) throws Exception {
    nameToIndex = new Hashtable<>();
    int fieldCount = arrowSchema.getFieldCount();
    fields = new BaseVector[fieldCount];

    for (int i = 0; i < fieldCount; ++i) {
      FlatTableView field = arrowSchema.getField(i);
      SizeTableBase arrowType = SizeTableBase.forField(field);
      FlatStruct innerField = field.getStructField();
      // A field with a struct field becomes a group member: its vector is sized by the inner
      // sequence, or a fixed 32-bit integer type when there is none, and its fields slot stays
      // null with no nameToIndex entry.
      if (innerField != null) {
        FlatTable innerSequence = innerField.getSequence();
        SizeTableBase sizeType;
        if (innerSequence == null) sizeType = IntegerEncodingType.fromFixed(true, 32);
        else sizeType = IntegerEncodingType.fromReader(innerSequence);
        if (groupFields == null) {
          groupFields = new Hashtable<>();
          groupOffsets = new Hashtable<>();
        }
        BaseVector child = sizeType.createVector();
        loadField(field, sizeType, child);
        // Groups are keyed by the struct name, and each group's table maps the field's text name
        // to its list position, so two fields in group g get 0 and 1.
        if (groupFields.containsKey(innerField.getName())) {
          Hashtable table = groupOffsets.get(innerField.getName());
          List list = groupFields.get(innerField.getName());
          table.put(field.getTextField(), list.size());
          list.add(child);
        } else {
          List<BaseVector> groupList = new ArrayList<>();
          Hashtable table = new Hashtable<>();
          table.put(field.getTextField(), groupList.size());
          groupList.add(child);
          groupOffsets.put(innerField.getName(), table);
          groupFields.put(innerField.getName(), groupList);
        }
      } else {
        BaseVector b = arrowType.createVector();
        loadField(field, arrowType, b);
        nameToIndex.put(field.getTextField(), i);
        fields[i] = (b);
      }
    }
  }

  public int getFieldCount() {
    // Counts group members too, whose slots are null.
    return fields.length;
  }

  public BaseVector getField(int index) {
    return fields[index];
  }

  public VectorHeader getRow(int index) throws Exception {
    // Offset 6 locates the row headers, and zero means none, giving null. Headers are 8 bytes for
    // version 1 and 16 otherwise, so row 3 of version 2 starts 48 bytes in.
    int fieldOffset = fieldOffset(6);
    if (fieldOffset == 0) return null;
    else
      return new VectorHeader(
          vector(fieldOffset) + index * getHeaderSize(), bytes, this.version);
  }

  public BufferView getArray(int index) throws Exception {
    // Entries are 24 bytes for versions 1 and 2 and 16 otherwise, so entry 2 of version 3 starts
    // 32 bytes in; a missing table gives null, which loadField adds to the buffer list as is.
    int fieldOffset = fieldOffset(8);
    return fieldOffset != 0
        ? new BufferView(vector(fieldOffset) + index * getEntrySize(), this.elementSize, bytes, this.version)
        : null;
  }

  private void loadField(FlatTableView arrowField, SizeTableBase arrowType,
                         BaseVector b)
      throws Exception {
    List<BufferView> fieldBuffers = new ArrayList<>();
    FieldTypeList numBufs = FieldTypeList.fromArrowType(arrowType);
    // Takes the next row header, then the next numBufs.size() buffers: with nextChildIndex 4 and
    // two buffers, entries 4 and 5 are used and 6 is next.
    VectorHeader myBuffer = getRow(nextBufferIndex++);
    int newBufferCount = nextChildIndex + numBufs.size();
    for (int i = nextChildIndex; i < newBufferCount; ++i) fieldBuffers.add(getArray(i));
    nextChildIndex = newBufferCount;
    b.init(myBuffer, fieldBuffers);
    // Children load after their parent, depth first, and consume headers and buffers in that
    // order.
    if (arrowField != null) {
      int numChildren = arrowField.getIntField();
      if (numChildren > 0) {
        List<FlatTableView> childFields = new ArrayList<>();
        for (int i = 0; i < numChildren; ++i) childFields.add(arrowField.getElement(i));
        // Child columns are set only when there are children; the loop below relies on getChildren
        // having one vector per child field.
        b.setColumns(childFields);
      }
      List children = b.getChildren();
      for (int i = 0; i < numChildren; ++i) {
        FlatTableView fbChildField = arrowField.getElement(i);
        BaseVector childVector = (BaseVector) children.get(i);
        SizeTableBase childType = SizeTableBase.forField(fbChildField);
        loadField(fbChildField, childType, childVector);
      }
    }
  }

  private int getEntrySize() {
    return ((version == 1 || version == 2) ? 24 : 16);
  }

  private int getHeaderSize() {
    return (version == 1 ? 8 : 16);
  }
}
