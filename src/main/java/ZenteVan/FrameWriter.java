/*
 * Declares a writer with twelve methods for emitting headers, request lines, trailers, cookies,
 * name lists, bodies, multipart data, text, item lists and byte blocks. Eight of them take a
 * numeric id, and most also take name, value and type strings.
 */
package ZenteVan;

public interface FrameWriter {
    void writeHeader(int id, String value);

    void writeRequest(String name, int id, String value);

    void writeTrailer(int id, String value);

    void writeDataHeader(int id, String name, String value, String type);

    void writeHeaders(int id, String name, String value, String type, String extra);

    void writeCookie(int id, String name, String value);

    void writeNames(String[] names);

    void writeBody(String name, String value, String type, String[] items, boolean flag);

    void writeMultipart(byte[] data, String name, String value, String type, String encoding, String extra, boolean[] flags);

    void writeText(String text);

    void writeList(int id, String name, String value, String type, String[] items);

    void writeBlock(int id, String name, String value, String type, long length, int offset, byte[] data);
}
