package ZenteVan;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A keyed hash (HMAC and the like) run by a Mac of the JDK's providers (or of BouncyCastle),
 * by name. Without a key it draws a random one of the hash's block size.
 */
public class KeyedHashAlgorithm extends AbstractHasher
{
	private final String algorithm;
	private byte[] key;
	private Mac mac = null;

	public KeyedHashAlgorithm(String algorithm, byte[] key)
	{
		this.algorithm = algorithm;
		this.key = (key == null) ? null : key.clone();
	}

	public byte[] getKey()
	{
		if (key == null)
			key = KeyUtils.randomBytes(algorithm.toUpperCase().matches(".*(384|512).*") ? 128 : 64);
		return key.clone();
	}

	public void setKey(byte[] key) throws DriverException2
	{
		if (key == null)
			throw new NullParameterException("key");
		this.key = key.clone();
		mac = null;
	}

	@Override
	public void reset() throws DriverException2
	{
		if (mac == null)
		{
			mac = CryptoEngine.getMac(algorithm);
			byte[] k = getKey();
			try
			{
				mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, mac.getAlgorithm()));
			}
			catch (Exception e)
			{
				mac = null;
				throw new DriverException2("Invalid key for " + algorithm + ": " + e.getMessage());
			}
			length = mac.getMacLength() * 8;
		}
		mac.reset();
	}

	@Override
	protected void update(byte[] content, int start, int len) throws DriverException2
	{
		if (mac == null)
			reset();
		mac.update(content, start, len);
	}

	@Override
	protected byte[] finishDigest() throws DriverException2
	{
		if (mac == null)
			reset();
		return mac.doFinal();
	}
}
