/*
 * Feeds every input block to two digests at once and joins their results, first then second, into
 * one 288-bit (36-byte) value. Reset swaps in fresh digests, and the constructor calls it so that
 * both exist before any update.
 */
package ZenteVan;

public class CombinedHash extends AbstractHasher
{

	private AbstractHasher firstDigest;
	private AbstractHasher secondDigest;

	public CombinedHash() throws DriverException2
	{
		length = 288;
		reset();
	}

	@Override
	protected void update(byte[] array, int ibStart, int cbSize)
			throws DriverException2
	{

		if (array == null)
		{
			throw new NullParameterException("data");
		}

		this.firstDigest.transformBlock(array, ibStart, cbSize, array, ibStart);
		secondDigest.transformBlock(array, ibStart, cbSize, array, ibStart);
	} // update


	@Override
	protected byte[] finishDigest() throws DriverException2
	{
		byte[] nullFinal = new byte[0];
		// Empty final blocks close both digests so that their results can be read.
		firstDigest.transformFinalBlock(nullFinal, 0, nullFinal.length);
		secondDigest.transformFinalBlock(nullFinal, 0, nullFinal.length);

		byte[] md5firstDigest = KeyUtils.digestOf(firstDigest);
		byte[] md5secondDigest = KeyUtils.digestOf(secondDigest);

		digestBytes = new byte[length / 8];
		System.arraycopy(md5firstDigest, 0, digestBytes, 0, md5firstDigest.length);
		// The second result starts right after the first, so the two together must fit in the
		// 36-byte buffer.
		System.arraycopy(md5secondDigest, 0, digestBytes, md5firstDigest.length,
				md5secondDigest.length);

		return digestBytes;
	} // finishDigest


	@Override
	public void reset() throws DriverException2
	{
		firstDigest = new Md5Digest();
		secondDigest = new Sha1Digest();
	}

} // CombinedHash
