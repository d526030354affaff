package ZenteVan;

/**
 * Receives the events a ForwardingSink passes on.
 */
interface DataSink {
    void acceptInt(int value);

    void acceptStringEntry(int index, String value);

    void acceptTriple(int index, String first, String second);

    void acceptLongs(int index, long first, long second, int count);

    void acceptBlob(byte[] data, String first, String second, String third, boolean[] flags);

    void acceptText(String text);

    void acceptSize(int size);

    void acceptRecord(int index, long position, int length, byte[] data);


    /** One entry of a remote directory listing, its path relative to the listed root. */
    void addEntry(String path, boolean isDirectory, long size, String modified, String owner);
}
