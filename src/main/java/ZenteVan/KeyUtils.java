package ZenteVan;

import java.math.BigInteger;
import java.security.SecureRandom;

/** Helpers of the crypto algorithms: legal sizes, random bytes, DES weak keys, signature encoding. */
class KeyUtils
{
	private static final SecureRandom RANDOM = new SecureRandom();

	// DES weak and semi-weak keys (parity bits included)
	private static final long[] WEAK_KEYS = {
		0x0101010101010101L, 0xFEFEFEFEFEFEFEFEL, 0xE0E0E0E0F1F1F1F1L, 0x1F1F1F1F0E0E0E0EL
	};
	private static final long[] SEMI_WEAK_KEYS = {
		0x011F011F010E010EL, 0x1F011F010E010E01L, 0x01E001E001F101F1L, 0xE001E001F101F101L,
		0x01FE01FE01FE01FEL, 0xFE01FE01FE01FE01L, 0x1FE01FE00EF10EF1L, 0xE01FE01FF10EF10EL,
		0x1FFE1FFE0EFE0EFEL, 0xFE1FFE1FFE0EFE0EL, 0xE0FEE0FEF1FEF1FEL, 0xFEE0FEE0FEF1FEF1L
	};

	/** Whether size is within one of the legal ranges. */
	public static boolean isLegalKeySize(KeySpec2[] sizes, int size)
	{
		if (sizes == null)
			return false;
		for (int i = 0; i < sizes.length; i++)
		{
			KeySpec2 range = sizes[i];
			if (size < range.getMinSize() || size > range.getMaxSize())
				continue;
			if (range.getSkipSize() == 0 ? size == range.getMinSize() : (size - range.getMinSize()) % range.getSkipSize() == 0)
				return true;
		}
		return false;
	}

	/** Throws the error for a size outside the legal ranges, listing them. */
	public static void throwIllegalKeySize(KeySpec2[] sizes) throws DriverException2
	{
		StringBuilder legal = new StringBuilder();
		for (int i = 0; sizes != null && i < sizes.length; i++)
		{
			if (i > 0)
				legal.append(", ");
			legal.append(sizes[i].getMinSize()).append('-').append(sizes[i].getMaxSize());
			if (sizes[i].getSkipSize() > 0)
				legal.append(" step ").append(sizes[i].getSkipSize());
		}
		throw new DriverException2("Specified key size is not valid for this algorithm. Legal sizes: " + legal + ".");
	}

	public static byte[] randomBytes(int count)
	{
		byte[] b = new byte[Math.max(0, count)];
		RANDOM.nextBytes(b);
		return b;
	}

	public static void fillRandom(byte[] buffer, int offset, int count)
	{
		byte[] b = randomBytes(count);
		System.arraycopy(b, 0, buffer, offset, b.length);
	}

	/** The digest a hash computed last. */
	public static byte[] digestOf(AbstractHasher hasher)
	{
		return hasher.getDigest();
	}

	private static long keyBits(byte[] key, int offset)
	{
		long v = 0;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | ((key[offset + i] & 0xFE) | 1);
		return v;
	}

	/** Whether the 8 bytes at offset are a weak DES key (parity bits ignored). */
	public static boolean isWeakKey(byte[] key, int offset)
	{
		long v = keyBits(key, offset);
		for (long w : WEAK_KEYS)
			if (v == (w | 0x0101010101010101L))
				return true;
		return false;
	}

	public static boolean isSemiWeakKey(byte[] key, int offset)
	{
		long v = keyBits(key, offset);
		for (long w : SEMI_WEAK_KEYS)
			if (v == (w | 0x0101010101010101L))
				return true;
		return false;
	}

	/** The magnitude of a non-negative number, without a leading sign octet. */
	public static byte[] toUnsignedBytes(BigInteger value)
	{
		byte[] b = value.toByteArray();
		if (b.length > 1 && b[0] == 0)
		{
			byte[] t = new byte[b.length - 1];
			System.arraycopy(b, 1, t, 0, t.length);
			return t;
		}
		return b;
	}

	/** The DER encoding of a DSA/ECDSA signature: SEQUENCE { INTEGER r, INTEGER s }. */
	public static byte[] encodeDerSignature(byte[] r, byte[] s)
	{
		AsnBuilder b = new AsnBuilder();
		b.beginSequence();
		b.writePrimitive(2, new BigInteger(1, r).toByteArray());
		b.writePrimitive(2, new BigInteger(1, s).toByteArray());
		b.endSequence();
		return b.getEncoded();
	}
}
