/*
 * DigestBase for SHA1 that takes optional initial bytes, null by default.
 */
package ZenteVan;

public class Sha1Digest2 extends DigestBase
{
    public Sha1Digest2() throws DriverException2
    {
        this(null);
    }

    public Sha1Digest2(byte[] initial) throws DriverException2
    {
        super("SHA1", initial);
    }
}
