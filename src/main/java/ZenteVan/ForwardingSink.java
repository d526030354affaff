/*
 * Relays write calls to a wrapped DataSink and drops a call when no sink is set. Only writeInt,
 * writeSize and writeRecord consult isFiltered, so a subclass that overrides it suppresses just
 * those three. String entries, triples, longs, blobs and text are forwarded regardless, while
 * handleFlags and writePair forward nothing.
 */
package ZenteVan;

abstract class ForwardingSink {
    /**
     * Protected and not final, so subclasses can replace or clear the target; while it is null
     * every forwarding method returns without writing.
     */
    protected DataSink sink;

    public ForwardingSink(DataSink sink) {
        this.sink = sink;
    }

    /**
     * Returns false by default, so nothing is filtered unless a subclass overrides it.
     */
    protected boolean isFiltered() {
        return false;
    }

    public void writeInt(int value) {
        if (sink == null || isFiltered()) {
            return;
        }
        sink.acceptInt(value);
    }

    public void writeStringEntry(int index, String value) {
        if (sink == null) {
            return;
        }
        sink.acceptStringEntry(index, value);
    }

    public void handleFlags(int index, int count, boolean[] flags) {

    }

    public void writePair(String first, String second) {
    }

    public void writeTriple(int index, String first, String second) {
        if (sink == null) {
            return;
        }
        sink.acceptTriple(index, first, second);
    }

    public void writeLongs(int index, long first, long second, int count) {
        if (sink == null) {
            return;
        }
        sink.acceptLongs(index, first, second, count);
    }

    public void writeBlob(byte[] data, String first, String second, String third, boolean[] flags) {
        if (sink == null) {
            return;
        }
        sink.acceptBlob(data, first, second, third, flags);
    }

    public void writeText(String text) {
        if (sink == null) {
            return;
        }
        sink.acceptText(text);
    }

    public void writeSize(int size) {
        if (sink == null || isFiltered()) {
            return;
        }
        sink.acceptSize(size);
    }

    public void writeRecord(int index, long position, int length, byte[] data) {
        if (sink == null || isFiltered()) {
            return;
        }
        sink.acceptRecord(index, position, length, data);
    }
}
