package ZenteVan;

import java.io.IOException;

import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2Options;

/**
 * The 7z LZMA2 encoder, with org.tukaani:xz.
 */
class Lzma2Encoder extends Coder
{
    private final LZMA2Options options = new LZMA2Options();

    public Lzma2Encoder()
    {
        super(CoderNames.LZMA2);
    }

    /**
     * The dictionary size an LZMA2 property byte stands for.
     */
    static int dictSizeOf(int prop)
    {
        if (prop >= 40)
            return 0xFFFFFFFF;
        return (2 | (prop & 1)) << (prop / 2 + 11);
    }

    @Override
    public void setCoderProperties(byte[] properties)
    {
        // a 5-byte LZMA property set (the default coder info) carries no LZMA2 dictionary byte
        if (properties == null || properties.length != 1)
            return;
        try
        {
            options.setDictSize(Math.max(dictSizeOf(properties[0] & 0xff), LZMA2Options.DICT_SIZE_MIN));
        }
        catch (Exception ex)
        {
            throw new DriverException(ex, "Invalid LZMA2 properties.");
        }
    }

    /**
     * The property byte of the stream this coder writes.
     */
    public byte[] getProperties()
    {
        int prop = 0;
        while (prop < 40 && dictSizeOf(prop) < options.getDictSize())
            prop++;
        return new byte[] { (byte)prop };
    }

    @Override
    public void initialize() throws DriverException
    {
        StreamView input = getInStream(0);
        OutputSink output = getOutStream(0);
        try
        {
            LzmaEncoder.encode(input, options.getOutputStream(new FinishableWrapperOutputStream(output.getOutputStream())), output);
        }
        catch (IOException ex)
        {
            throw new DriverException(ex);
        }
    }
}
