package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.LZMAInputStream;

/**
 * The 7z LZMA decoder: raw LZMA data (no .lzma header) read with org.tukaani:xz; the coder
 * properties are the 5 LZMA property bytes (lc/lp/pb byte, then the dictionary size).
 */
class LzmaDecoder extends Coder
{
    private byte propsByte = 0x5D;
    private int dictSize = 1 << 20;

    public LzmaDecoder()
    {
        super(CoderNames.LZMA);
    }

    @Override
    public void setCoderProperties(byte[] properties)
    {
        if (properties == null || properties.length < 5)
            throw new DriverException("Invalid LZMA properties.");
        propsByte = properties[0];
        dictSize = (properties[1] & 0xff) | (properties[2] & 0xff) << 8
            | (properties[3] & 0xff) << 16 | (properties[4] & 0xff) << 24;
    }

    @Override
    public void initialize() throws DriverException
    {
        OutputSink output = getOutStream(0);
        long size = output.getSize() > 0 ? output.getSize() : -1;
        try
        {
            copy(new LZMAInputStream(getInStream(0).getInputStream(), size, propsByte, dictSize), output);
        }
        catch (IOException ex)
        {
            throw new DriverException(ex);
        }
    }

    /** Copies the decoded stream to the output (also Lzma2Decoder's). */
    static void copy(InputStream in, OutputSink output) throws IOException
    {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer, 0, buffer.length)) >= 0)
        {
            output.write(buffer, 0, n);
        }
        output.flush();
    }

    @Override
    public boolean isFinishable()
    {
        return true;
    }
}
