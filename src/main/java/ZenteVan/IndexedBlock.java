package ZenteVan;

/**
 * Mutable holder of a block index and offset, both -1 until set, plus a byte queue and a data
 * array.
 */
class IndexedBlock
{
    public int       index  = -1;
    public int       offset = -1;
    public ByteQueue buffer = new ByteQueue();
    public byte[]    data   = SystemConstants.EMPTY_BYTES;

    public IndexedBlock() {
    }

    public IndexedBlock(int index, byte[] content) {
        this.index = index;
        buffer.append(content);
    }
}
