/*
 * RIPEMD-160 digest built on DigestBase; the no-argument constructor passes a null buffer.
 */
package ZenteVan;

public class RipeMd160Digest extends DigestBase {
    public RipeMd160Digest() throws DriverException2 {
        this(null);
    }
    
    public RipeMd160Digest(byte[] bufferCapacity) throws DriverException2 {
        super("RIPEMD160",bufferCapacity);
    }
}
