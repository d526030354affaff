package ZenteVan;

import java.security.MessageDigest;

/**
 * A hash run by a MessageDigest of the JDK's providers (or of BouncyCastle when it is on the
 * class path), by name. The initial bytes, if any, are hashed first after each reset.
 */
public class DigestBase extends AbstractHasher
{
	private final String algorithm;
	private final byte[] initial;
	private MessageDigest digest = null;

	public DigestBase(String algorithm, byte[] initial)
	{
		this.algorithm = normalize(algorithm);
		this.initial = (initial == null) ? null : initial.clone();
		try
		{
			reset();
		}
		catch (DriverException2 e)
		{
			// not available here; reported on first use
		}
	}

	private static String normalize(String name)
	{
		String n = name.toUpperCase();
		if (n.matches("SHA(1|224|256|384|512)"))
			return "SHA-" + n.substring(3);
		if (n.equals("BLAKE2S"))
			return "BLAKE2S-256";
		if (n.equals("BLAKE2B"))
			return "BLAKE2B-512";
		return name;
	}

	@Override
	public void reset() throws DriverException2
	{
		if (digest == null)
		{
			digest = CryptoEngine.getDigest(algorithm);
			length = digest.getDigestLength() * 8;
		}
		digest.reset();
		if (initial != null)
			digest.update(initial);
	}

	@Override
	protected void update(byte[] content, int start, int len) throws DriverException2
	{
		if (digest == null)
			reset();
		digest.update(content, start, len);
	}

	@Override
	protected byte[] finishDigest() throws DriverException2
	{
		if (digest == null)
			reset();
		byte[] result = digest.digest();
		if (initial != null)
			digest.update(initial);
		return result;
	}
}
