/*
 * Holds an offset, a byte array and an int type as protected fields for subclasses to use.
 */
package ZenteVan;

public class ByteBufferBase
{
    protected int offset;
    protected byte[] data;
    protected int type;

    public ByteBufferBase(int offset, byte[] data, int type)
    {
        this.offset = offset;
        this.data = data;
        this.type = type;
    }
}
