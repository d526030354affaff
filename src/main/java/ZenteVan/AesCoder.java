package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The 7z AES-256 coder (7zAES): AES/CBC with the key derived from the password by
 * 2^cycles rounds of SHA-256 over salt, UTF-16LE password and a round counter. The coder
 * properties hold the cycles power, the salt and the IV.
 */
class AesCoder extends Coder
{
    private final boolean encode;
    private int numCyclesPower = 19;
    private byte[] salt = new byte[0];
    private byte[] iv = new byte[16];
    private String password;

    public AesCoder(boolean encode)
    {
        super(CoderNames.AES);
        this.encode = encode;
        if (encode)
        {
            new SecureRandom().nextBytes(iv);
        }
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    @Override
    public void setCoderProperties(byte[] properties)
    {
        if (properties == null || properties.length == 0 || properties.length == 5 && encode)
            return; // nothing given (or the default LZMA set): keep the encoder's own IV
        int b0 = properties[0] & 0xff;
        numCyclesPower = b0 & 0x3f;
        if (numCyclesPower > 24 && numCyclesPower != 0x3f)
            throw new DriverException("The 7zAES cycles power " + numCyclesPower + " is not supported.");
        salt = new byte[0];
        iv = new byte[16];
        if ((b0 & 0xc0) == 0)
            return;
        if (properties.length < 2)
            throw new DriverException("Invalid 7zAES properties.");
        int b1 = properties[1] & 0xff;
        int saltSize = ((b0 >> 7) & 1) + (b1 >> 4);
        int ivSize = ((b0 >> 6) & 1) + (b1 & 0x0f);
        if (properties.length < 2 + saltSize + ivSize)
            throw new DriverException("Invalid 7zAES properties.");
        salt = new byte[saltSize];
        System.arraycopy(properties, 2, salt, 0, saltSize);
        System.arraycopy(properties, 2 + saltSize, iv, 0, ivSize);
    }

    /**
     * The properties of the stream this coder writes (cycles power, no salt, a 16-byte IV).
     */
    public byte[] getProperties()
    {
        byte[] p = new byte[2 + 16];
        p[0] = (byte)(numCyclesPower | 0x40);
        p[1] = 0x0f;
        System.arraycopy(iv, 0, p, 2, 16);
        return p;
    }

    private byte[] deriveKey() throws Exception
    {
        if (password == null)
            throw new DriverException("A password is required for 7zAES.");
        byte[] pass = password.getBytes(StandardCharsets.UTF_16LE);
        byte[] key = new byte[32];
        if (numCyclesPower == 0x3f)
        {
            int pos = 0;
            for (int i = 0; i < salt.length && pos < 32; i++)
                key[pos++] = salt[i];
            for (int i = 0; i < pass.length && pos < 32; i++)
                key[pos++] = pass[i];
            return key;
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] counter = new byte[8];
        long rounds = 1L << numCyclesPower;
        for (long round = 0; round < rounds; round++)
        {
            sha.update(salt);
            sha.update(pass);
            sha.update(counter);
            for (int i = 0; i < 8; i++)
            {
                if (++counter[i] != 0)
                    break;
            }
        }
        return sha.digest();
    }

    @Override
    public void initialize() throws DriverException
    {
        StreamView input = getInStream(0);
        OutputSink output = getOutStream(0);
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(deriveKey(), "AES"), new IvParameterSpec(iv));
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer, 0, buffer.length)) >= 0)
            {
                pending.write(buffer, 0, n);
                byte[] data = pending.toByteArray();
                int whole = data.length - data.length % 16;
                if (whole > 0)
                {
                    output.write(cipher.update(data, 0, whole), 0, whole);
                    pending.reset();
                    pending.write(data, whole, data.length - whole);
                }
            }
            byte[] rest = pending.toByteArray();
            if (rest.length > 0)
            {
                if (!encode)
                    throw new DriverException("The 7zAES data is not a whole number of blocks.");
                // the encoder pads the last block with zeros; the unpacked size tells the reader where the data ends
                byte[] block = new byte[16];
                System.arraycopy(rest, 0, block, 0, rest.length);
                output.write(cipher.update(block), 0, 16);
            }
            output.flush();
        }
        catch (DriverException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new DriverException(ex);
        }
    }
}
