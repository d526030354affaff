package ZenteVan;

/** ElGamal parameters and key values, as unsigned big-endian bytes (privateKey for a private key). */
public class ElGamalParams
{
	public byte[] modulus = null;
	public byte[] generator = null;
	public byte[] publicKey = null;
	public byte[] privateKey = null;
}
