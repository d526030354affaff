package ZenteVan;

/**
 * This class implements the BLAKE2s algorithm as a Message Authentication Code (MAC).
 */
public class Blake2sMac extends KeyedHashAlgorithm {

    /**
     * Constructor, which instantiates a keyless BLAKE2s mode object.
     *
     * @throws DriverException2 if an error occurs during initialization.
     */
    public Blake2sMac() throws DriverException2 {
        // A null key selects the unkeyed mode.
        this(null);
    }
    
    /** 
     * Constructor, which instantiates a keyed BLAKE2s mac object.
     *
     * @param key Key with which to initialize the object; can be null for unkeyed mode.
     *
     * @throws DriverException2 if an error occurs during initialization.
     */
    public Blake2sMac(byte[] key) throws DriverException2
    {
        // The algorithm name passed up selects BLAKE2s. The key may be null.
        super("BLAKE2S", key);
    }


}
