package ZenteVan;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for connections: the hashes, HMACs and random bytes that the authenticators
 * sign their requests with.
 */
public class ConnectionStringParser
{
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Computes an HMAC.
	 *
	 * @param algorithm the MAC algorithm, e.g. HmacSHA256
	 * @param key the secret key
	 * @param data the data to sign
	 * @return the MAC of data
	 */
	public static byte[] hmac(String algorithm, byte[] key, byte[] data) throws SqlException
	{
		try
		{
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			return mac.doFinal(data);
		}
		catch (Exception e)
		{
			throw new SqlException("ConnectionStringParser", "Cannot compute " + algorithm + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Computes a message digest.
	 *
	 * @param algorithm the digest algorithm, with or without its dash: SHA256, SHA-256, SHA1, MD5, ...
	 * @param data the data to hash
	 * @return the digest of data
	 */
	public static byte[] digest(String algorithm, byte[] data) throws SqlException
	{
		String name = algorithm;
		if (name != null && name.toUpperCase().startsWith("SHA") && name.length() > 3 && name.charAt(3) != '-')
		{
			name = "SHA-" + name.substring(3);
		}
		try
		{
			return MessageDigest.getInstance(name).digest(data);
		}
		catch (Exception e)
		{
			throw new SqlException("ConnectionStringParser", "Cannot compute " + algorithm + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @param count the number of bytes
	 * @return count bytes from a secure random generator
	 */
	public static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Copies into an item the connection properties it does not have (set or default values).
	 *
	 * @param target the item, e.g. the configuration of an OAuth request
	 * @param connection the connection's settings
	 */
	public static void populate(InsertedRow target, ConnectionSettings2 connection) throws SqlException
	{
		for (String name : connection.getPropertyNames())
		{
			String value = connection.get(name);
			if (value != null && target.getValueCount(name) == 0)
			{
				target.setValue(name, value);
			}
		}
	}
}
