package ZenteVan;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/** Base of the asymmetric key data (RSA 1, DSA 2, EC 3): the JCA keys built from the key values. */
abstract class AsymmetricKeyData
{
	public int keyType = 0;
	public PublicKey publicKey = null;
	public PrivateKey privateKey = null;

	/** The key size in bits. */
	public abstract int getKeySize();

	/** The key factory of the algorithm, from the named provider if one is given. */
	protected static KeyFactory getKeyFactory(String algorithm, String provider) throws Exception
	{
		if (provider == null || provider.length() == 0)
			return KeyFactory.getInstance(algorithm);
		return KeyFactory.getInstance(algorithm, provider);
	}
}
