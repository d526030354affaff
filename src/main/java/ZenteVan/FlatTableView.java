/*
 * Reader for one table in a flat binary buffer that also remembers the offset of the buffer's root
 * table. Each getter looks up a slot and returns a default when the lookup gives 0; otherwise it
 * reads the value. Element views share the same root offset and byte array.
 */
package ZenteVan;

public class FlatTableView extends FlatTable {

    /**
     * Position of the root table within bytes; it is passed on to every element view.
     */
    private int rootOffset;


    public FlatTableView(int rootOffset, int offset, byte[] bytes) throws Exception {
        super(offset, bytes);
        this.rootOffset = rootOffset;

    }


    public int getRootOffset() {
        return rootOffset;
    }


    // metadata version of the message (the buffer's root table) this field belongs to
    public int getTypeCode() throws Exception {
        // Reads slot 4 of the root table, not of this table, and adds the root offset to reach the
        // value.
        FlatTable message = new FlatTable(rootOffset, bytes);
        int offset = message.fieldOffset(4);
        return offset != 0 ? BinaryReader.unsignedShortAt(bytes, offset + rootOffset) : 0;
    }


    public String getTextField() throws Exception {
        int offset = fieldOffset(4);
        return offset != 0 ? readString(offset + position) : null;
    }


    public boolean getFlag() throws Exception {
        int offset = fieldOffset(6);
        // Any nonzero byte counts as true; a zero lookup reads as false.
        return offset != 0 && bytes[offset + position] != 0;
    }


    public byte getByteField() throws Exception {
        int offset = fieldOffset(8);
        return offset != 0 ? bytes[offset + position] : 0;
    }


    public FlatTable getTableField() throws Exception {
        int offset = fieldOffset(10);
        // Unlike the text field, this offset is passed to readTable without adding position.
        return offset != 0 ? readTable(offset) : null;
    }


    public FlatStruct getStructField() throws Exception {
        int offset = fieldOffset(12);
        if (offset == 0) { return null; }

        FlatStruct reader = new FlatStruct();
        // The struct is reached through one indirection from the field's absolute position.
        reader.init(indirect(offset + position), bytes);

        return reader;
    }


    public int getIntField() throws Exception {
        int offset = fieldOffset(14);
        // Slot 14 holds a vector. This returns its length, and getElement indexes the same vector.
        return offset != 0 ? vectorLength(offset) : 0;
    }


    public FlatTableView getElement(int index) throws Exception {
        int offset = fieldOffset(14);
        if (offset == 0) { return null; }

        // Entries are 4 bytes each, so index 2 reads the entry 8 bytes past the vector start and
        // follows it to the element table. The index is not range-checked here.
        return new FlatTableView(rootOffset, indirect(vector(offset) + index * 4), bytes);
    }
}
