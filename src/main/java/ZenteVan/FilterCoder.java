package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.FinishableOutputStream;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.X86Options;

/**
 * The 7z filter coders: Delta (id 3, through RollingByteCipher) and BCJ x86 (branch
 * converter, through org.tukaani:xz).
 */
class FilterCoder extends Coder
{
    private final boolean encode;
    private ByteTransform transform;

    public FilterCoder(boolean encode, LzmaHeader coderInfo)
    {
        super(coderInfo);
        this.encode = encode;
        if (coderInfo.dictionarySize == CoderNames.DELTA)
        {
            transform = new RollingByteCipher();
        }
    }

    @Override
    public void setCoderProperties(byte[] properties)
    {
        if (transform != null)
        {
            transform.reset();
            // the delta distance is the property byte plus one; 1 without properties
            transform.setSeed(properties != null && properties.length == 1 ? properties : new byte[] { 0 });
        }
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
            if (transform != null)
            {
                while ((n = input.read(buffer, 0, buffer.length)) >= 0)
                {
                    // RollingByteCipher's "decrypt" direction is the delta encoder (byte minus the byte
                    // distance back), its "encrypt" the decoder (running sum)
                    transform.transform(buffer, n, encode);
                    output.write(buffer, 0, n);
                }
            }
            else if (encode)
            {
                FinishableOutputStream out = new X86Options().getOutputStream(
                    new FinishableWrapperOutputStream(output.getOutputStream()), ArrayCache.getDefaultCache());
                while ((n = input.read(buffer, 0, buffer.length)) >= 0)
                {
                    out.write(buffer, 0, n);
                }
                out.finish();
            }
            else
            {
                InputStream in = new X86Options().getInputStream(input.getInputStream(), ArrayCache.getDefaultCache());
                while ((n = in.read(buffer, 0, buffer.length)) >= 0)
                {
                    output.write(buffer, 0, n);
                }
            }
            output.flush();
        }
        catch (IOException ex)
        {
            throw new DriverException(ex);
        }
    }
}
