package ZenteVan;

public class ByteBufferBase
{
    protected int type;
    protected byte[] data;
    protected int length;

    public ByteBufferBase(int type, byte[] data, int length)
    {
        this.type = type;
        this.data = data;
        this.length = length;
    }
}
