package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input end of a coder (the counterpart of OutputSink): reads come from the underlying
 * InputStream and are counted (getRead) against the expected size, if one is known
 * (getSize, 0 when unknown).
 */
class StreamView
{
    private InputStream in;
    private long size;
    private long read;

    public StreamView(InputStream in)
    {
        this(in, 0);
    }

    public StreamView(InputStream in, long size)
    {
        this.in = in;
        this.size = size;
    }

    /**
     * Reads up to count bytes; returns -1 at the end of the stream.
     */
    public int read(byte[] buffer, int offset, int count)
    {
        try
        {
            int n = in.read(buffer, offset, count);
            if (n > 0)
            {
                read += n;
            }
            return n;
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
            in.close();
        }
        catch (IOException e)
        {
            throw new DriverException(e);
        }
    }

    public long getSize()
    {
        return size;
    }

    public long getRead()
    {
        return read;
    }

    /**
     * An InputStream view of this one, for readers that need one (the reads are counted).
     */
    public InputStream getInputStream()
    {
        return new InputStream()
        {
            @Override
            public int read()
            {
                byte[] b = new byte[1];
                int n;
                while ((n = StreamView.this.read(b, 0, 1)) == 0)
                {
                }
                return n < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len)
            {
                return StreamView.this.read(b, off, len);
            }

            @Override
            public void close()
            {
                StreamView.this.close();
            }
        };
    }
}
