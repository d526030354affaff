package ZenteVan;

/** DSA domain parameters and key values, as unsigned big-endian bytes (x only for a private key). */
public class DsaParameters
{
	public byte[] p = null;
	public byte[] q = null;
	public byte[] g = null;
	public byte[] y = null;
	public byte[] x = null;
}
