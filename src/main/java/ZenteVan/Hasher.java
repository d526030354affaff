package ZenteVan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An incremental hash (ChunkedUploader: the MD5 of a whole upload, chunk by chunk). Algorithms:
 * 0 SHA-1, 1 SHA-224, 2 SHA-256, 3 SHA-384, 4 SHA-512, 5 SHA-512/224, 6 SHA-512/256, 7 MD5.
 */
class Hasher
{
	private static final String[] ALGORITHMS = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512",
			"SHA-512/224", "SHA-512/256", "MD5" };

	private MessageDigest digest;

	public void setAlgorithm(int algorithm) throws SqlException
	{
		if (algorithm < 0 || algorithm >= ALGORITHMS.length)
			throw ExceptionBuilder.error("Unknown hash algorithm: {0}.", algorithm);
		try
		{
			digest = MessageDigest.getInstance(ALGORITHMS[algorithm]);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw ExceptionFactory.wrap(e);
		}
	}

	/** Adds the data; with last, returns the hash of all that was added and starts again (else null). */
	public byte[] update(byte[] data, boolean last) throws SqlException
	{
		if (digest == null)
			throw ExceptionBuilder.error("No hash algorithm is set.");
		digest.update(data);
		return last ? digest.digest() : null;
	}
}
