/*
 * Gathers written bytes in a ByteQueue and hands them to a ByteSink in batches, sending the whole
 * queue in one write once it holds 128 KiB (131072 bytes), and also on flush and close.
 */
package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;

class BufferedSinkStream extends OutputStream
{
    private ByteQueue buffer = new ByteQueue();

    private ByteSink sink;

    BufferedSinkStream(ByteSink sink)
    {
        this.sink = sink;
    }

    @Override
    public void write(int b) throws IOException
    {
        buffer.add((byte) b);

        if (buffer.size() >= 128 * 1024) {
            flush();
        }
    }

    @Override
    public void write(byte[] bytes, int issfOffset, int count) throws IOException
    {
        // The slice is copied before it is queued, and the size check runs only after appending,
        // so one large write is queued whole and then sent as a single block.
        buffer.add(ArrayUtils.copyBytes(bytes, issfOffset, count), count);

        if (buffer.size() >= 128 * 1024) {
            flush();
        }
    }

    @Override
    public void flush() throws IOException
    {
        // If there is some data in the buffer...
        if (buffer.size() > 0) {
            sink.write(buffer.getBytes(), 0, buffer.size());
            buffer.clear();
        }
    }

    @Override
    public void close() throws IOException
    {
        flush();
        buffer.clear();

        sink.write(buffer.getBytes(), 0, buffer.size());
    }
}
