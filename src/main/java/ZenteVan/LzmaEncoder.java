package ZenteVan;

import java.io.IOException;

import org.tukaani.xz.FinishableOutputStream;
import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

/**
 * The 7z LZMA encoder: writes raw LZMA data (no end marker: 7z keeps the size; no .lzma header) with
 * org.tukaani:xz, using the lc/lp/pb and dictionary size of the coder properties.
 */
class LzmaEncoder extends Coder
{
    private final LZMA2Options options = new LZMA2Options();

    public LzmaEncoder()
    {
        super(CoderNames.LZMA);
    }

    @Override
    public void setCoderProperties(byte[] properties)
    {
        if (properties == null || properties.length < 5)
            throw new DriverException("Invalid LZMA properties.");
        int props = properties[0] & 0xff;
        int dictSize = (properties[1] & 0xff) | (properties[2] & 0xff) << 8
            | (properties[3] & 0xff) << 16 | (properties[4] & 0xff) << 24;
        try
        {
            options.setLcLp(props % 9, (props / 9) % 5);
            options.setPb(props / 45);
            options.setDictSize(Math.max(dictSize, LZMA2Options.DICT_SIZE_MIN));
        }
        catch (Exception ex)
        {
            throw new DriverException(ex, "Invalid LZMA properties.");
        }
    }

    /**
     * The 5 property bytes of the stream this coder writes.
     */
    public byte[] getProperties()
    {
        int dictSize = options.getDictSize();
        return new byte[] {
            (byte)((options.getPb() * 5 + options.getLp()) * 9 + options.getLc()),
            (byte)dictSize, (byte)(dictSize >>> 8), (byte)(dictSize >>> 16), (byte)(dictSize >>> 24) };
    }

    @Override
    public void initialize() throws DriverException
    {
        StreamView input = getInStream(0);
        OutputSink output = getOutStream(0);
        try
        {
            encode(input, new LZMAOutputStream(output.getOutputStream(), options, false), output);
        }
        catch (IOException ex)
        {
            throw new DriverException(ex);
        }
    }

    /** Writes the input through the encoding stream out, then finishes it (also Lzma2Encoder's). */
    static void encode(StreamView input, FinishableOutputStream out, OutputSink output) throws IOException
    {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer, 0, buffer.length)) >= 0)
        {
            out.write(buffer, 0, n);
        }
        out.finish();
        output.flush();
    }
}
