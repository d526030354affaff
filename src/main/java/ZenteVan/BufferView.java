/*
 * Gives indexed, bounds-checked reads of bytes, shorts, ints, longs, floats, doubles and chars
 * from a region of a shared byte array. The region's start and its length in bytes come from a
 * header at offset in that array, and the header's layout depends on type.
 */
package ZenteVan;

/**
 * wrapper around offsets
 */
public class BufferView extends ByteBufferBase {

    private int dataStart;
    private long limit;

    /**
     * offset locates the header passed to the base class; offset2 is added to the header's root
     * offset to give the absolute start of the data.
     */
    public BufferView(int offset, int offset2, byte[] data, int type) throws Exception {
        super(offset, data, type);
        this.dataStart = offset2 + (int)getRootOffset();
        limit = getLength();
    }

    public int getOffset() {
        return dataStart;
    }

    public long getRootOffset() throws Exception {
        // Types 1 and 2 keep the root offset 8 bytes further into the header than other types do,
        // and getLength follows the same shift.
        if (type == 1 || type == 2) {
            return BinaryReader.longAt(data, offset + 8);
        } else {
            return BinaryReader.longAt(data, offset);
            
        }
    }

    public long getLength() throws Exception {
        if (type == 1 || type == 2) {
            return BinaryReader.longAt(data, offset + 16);
        } else {
            return BinaryReader.longAt(data, offset + 8);
        }
    }

    
    
    public byte getByte(int inx) throws Exception {
        if (inx >= limit) {
            throw ExceptionFactory.create(new ErrorInfo2("IndexOutOfBoundsException"));
        }
        return data[dataStart + inx];
    }

    public short getShort(int inx) throws Exception {
        // limit counts bytes while inx counts elements, so the index is scaled before the check:
        // with limit 8, getShort accepts 0 to 3, getInt 0 to 1 and getLong only 0.
        if ((inx * 2) >= limit) {
            throw ExceptionFactory.create(new ErrorInfo2("IndexOutOfBoundsException"));
        }
        return (short) BinaryReader.unsignedShortAt(data, (dataStart + (inx * 2)));
    }

    public int getInt(int inx) throws Exception {
        if ((inx*4) >= limit) {
            throw ExceptionFactory.create(new ErrorInfo2("IndexOutOfBoundsException"));
        }
        return BinaryReader.intAt(data, (dataStart + (inx * 4)));
    }

    public long getLong(int inx) throws Exception {
        if ((inx*8) >= limit) {
            throw ExceptionFactory.create(new ErrorInfo2("IndexOutOfBoundsException"));
        }
        return BinaryReader.longAt(data, (dataStart + (inx * 8)));
    }

    public float getFloat(int inx) throws Exception {
        return Float.intBitsToFloat(getInt(inx));
    }

    public double getDouble(int inx) throws Exception {
        return Double.longBitsToDouble(getLong(inx));
    }

    public char getChar(int inx) throws Exception {
        return (char) getShort(inx);
    }

    /**
     * Here inx is a byte offset from the data start, not an element index, and length bytes are
     * copied into a new array.
     */
    public byte[] getBytes(int inx, int length) throws Exception {
        byte[] buf = new byte[length];
        System.arraycopy(data, dataStart + inx, buf, 0, length);
        return buf;
    }
}
