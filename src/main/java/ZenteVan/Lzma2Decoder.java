package ZenteVan;

import java.io.IOException;

import org.tukaani.xz.LZMA2InputStream;

/**
 * The 7z LZMA2 decoder, with org.tukaani:xz; the one property byte gives the dictionary size.
 */
class Lzma2Decoder extends Coder
{
    private int dictSize = 1 << 20;

    public Lzma2Decoder()
    {
        super(CoderNames.LZMA2);
    }

    @Override
    public void setCoderProperties(byte[] properties)
    {
        // a 5-byte LZMA property set (the default coder info) carries no LZMA2 dictionary byte
        if (properties == null || properties.length != 1)
            return;
        if ((properties[0] & 0xff) > 40)
            throw new DriverException("Invalid LZMA2 properties.");
        dictSize = Lzma2Encoder.dictSizeOf(properties[0] & 0xff);
    }

    @Override
    public void initialize() throws DriverException
    {
        OutputSink output = getOutStream(0);
        try
        {
            LzmaDecoder.copy(new LZMA2InputStream(getInStream(0).getInputStream(), dictSize), output);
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
