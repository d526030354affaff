package ZenteVan;

/** Random bytes from an RC4 key stream under a random 256-bit key, the first 3072 bytes dropped. */
public class Rc4Random extends RandomAlgorithm
{
	private CryptoEngine stream = null;

	@Override
	public void getBytes(byte[] data) throws DriverException2
	{
		if (stream == null)
		{
			stream = new CryptoEngine();
			stream.init("rc4", KeyUtils.randomBytes(32), null, false, 1, 1);
			byte[] drop = new byte[3072];
			stream.transformBlock(drop, 0, drop.length, drop, 0);
		}
		java.util.Arrays.fill(data, (byte) 0);
		stream.transformBlock(data, 0, data.length, data, 0);
	}
}
