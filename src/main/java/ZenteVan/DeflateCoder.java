package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * The 7z Deflate coder: raw deflate (no zlib header) through java.util.zip.
 */
class DeflateCoder extends Coder
{
    private final boolean encode;
    private int level = Deflater.DEFAULT_COMPRESSION;

    public DeflateCoder(boolean encode)
    {
        super(CoderNames.DEFLATE);
        this.encode = encode;
    }

    @Override
    public void initialize() throws DriverException
    {
        StreamView input = getInStream(0);
        OutputSink output = getOutStream(0);
        byte[] buffer = new byte[4096];
        int n;
        try
        {
            if (encode)
            {
                Deflater deflater = new Deflater(level, true);
                DeflaterOutputStream out = new DeflaterOutputStream(output.getOutputStream(), deflater, 4096);
                while ((n = input.read(buffer, 0, buffer.length)) >= 0)
                {
                    out.write(buffer, 0, n);
                }
                out.finish();
                deflater.end();
            }
            else
            {
                Inflater inflater = new Inflater(true);
                InputStream in = new InflaterInputStream(input.getInputStream(), inflater, 4096);
                while ((n = in.read(buffer, 0, buffer.length)) >= 0)
                {
                    output.write(buffer, 0, n);
                }
                inflater.end();
            }
            output.flush();
        }
        catch (IOException ex)
        {
            throw new DriverException(ex);
        }
    }

    @Override
    public boolean isFinishable()
    {
        return true;
    }
}
