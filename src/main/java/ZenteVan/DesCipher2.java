/*
 * Configures a DES cipher with 64-bit key and block sizes and rejects keys that KeyUtils reports
 * as weak or semi-weak. The block and stream cipher factories work only while
 * CryptoConfig.allowWeakAlgorithms is set.
 */
package ZenteVan;

public class DesCipher2 extends BlockCipherBase 
{
    protected static void checkKey(byte[] keyBytes, int keyOffset) throws DriverException2
    {
        // Failing either test rejects the key, so setKey never passes on a key that KeyUtils
        // flags.
        if (KeyUtils.isWeakKey(keyBytes, 0) || KeyUtils.isSemiWeakKey(keyBytes, 0))
        {
            throw new DriverException2( "Invalid key: too weak." );
        }
    }

    public DesCipher2()
    {
        legalKeySizes = new KeySpec2[1];
        legalKeySizes[0] = new KeySpec2( 64, 64, 0 );
        legalBlockSizes = new KeySpec2[1];
        legalBlockSizes[0] = new KeySpec2( 64, 64, 0 );
        blockSize = 64;
        feedbackSize = 64;
        keySize = 64;
        mode = 1;
        padding = 1;
    }

    @Override
    public BlockCipher createBlockCipher(byte[] key, byte[] iv) throws DriverException2
    {
        // The flag is read on each call, so changing it affects only ciphers created after the
        // change.
        if (!CryptoConfig.allowWeakAlgorithms)
        {
            throw new DriverException2("DES is deprecated.");
        }

        return new BlockCipherEngine(key, iv, mode, padding, feedbackSize);
    }

    @Override
    public BlockCipher createStreamCipher(byte[] key, byte[] iv) throws DriverException2
    {
        if (!CryptoConfig.allowWeakAlgorithms)
        {
            throw new DriverException2("DES is deprecated.");
        }
        return new KeyedStreamCipher(key, iv, mode, padding, feedbackSize);
    }

    @Override
    public void generateKey() throws DriverException2
    {
        byte[] keyBytes;
        // keySize is in bits, so 64 / 8 gives 8 random bytes; storing them through setKey means
        // the weak-key check still applies, and a weak random key raises DriverException2.
        keyBytes = KeyUtils.randomBytes(keySize / 8);
        setKey(keyBytes);
    }

    @Override
    public void generateCheckedKey() throws DriverException2
    {
        // blockSize / 8 gives an 8-byte random seed, which is handed to generateKeyCheck.
        byte[] seed = KeyUtils.randomBytes(blockSize / 8);
        generateKeyCheck(seed);
    }

    @Override
    public void setKey(byte[] key) throws DriverException2
    {
        checkKey(key, 0);
        super.setKey(key);
    }
}
