package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output end of a coder or stream: writes go to the underlying OutputStream and
 * are counted (getWritten) against the expected size, if one is known (getSize, 0
 * when unknown). With auto-flush on, each write is flushed at once.
 */
class OutputSink
{
    private OutputStream out;
    private long size;
    private long written;
    private boolean autoFlush;

    public OutputSink(OutputStream out)
    {
        this(out, 0);
    }

    public OutputSink(OutputStream out, long size)
    {
        this.out = out;
        this.size = size;
    }

    public void write(byte[] buffer, int offset, int count)
    {
        try
        {
            out.write(buffer, offset, count);
            written += count;
            if (autoFlush)
            {
                out.flush();
            }
        }
        catch (IOException e)
        {
            throw new DriverException(e);
        }
    }

    public void flush()
    {
        try
        {
            out.flush();
        }
        catch (IOException e)
        {
            throw new DriverException(e);
        }
    }

    public void close()
    {
        try
        {
            out.close();
        }
        catch (IOException e)
        {
            throw new DriverException(e);
        }
    }

    public void setAutoFlush(boolean autoFlush)
    {
        this.autoFlush = autoFlush;
    }

    public long getSize()
    {
        return size;
    }

    public long getWritten()
    {
        return written;
    }

    /**
     * An OutputStream view of this sink, for writers that need one (the writes are counted).
     */
    public OutputStream getOutputStream()
    {
        return new OutputStream()
        {
            @Override
            public void write(int b)
            {
                OutputSink.this.write(new byte[] { (byte) b }, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len)
            {
                OutputSink.this.write(b, off, len);
            }

            @Override
            public void flush()
            {
                OutputSink.this.flush();
            }
        };
    }
}
