/*
 * Doubly linked block node holding flags, level, offset and size; an offset of -1 means unset.
 */
package ZenteVan;

class LinkedBlock extends BaseDelimiterSet {

    public boolean isUnset() {
        return offset == -1;
    }
    public int flags;
    public int level;
    public long offset;
    public long size;

    public LinkedBlock prev = null;
    public LinkedBlock next = null;
}
