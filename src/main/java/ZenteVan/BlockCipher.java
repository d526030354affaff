package ZenteVan;

/**
 * A transform of data in blocks: a cipher's encryptor or decryptor, or a hash taking data.
 * transformBlock takes whole input blocks and returns the bytes written to output;
 * transformFinalBlock takes the rest and returns the last output.
 */
public interface BlockCipher
{
	int getInputBlockSize();

	int getOutputBlockSize();

	boolean canTransformMultipleBlocks();

	int transformBlock(byte[] input, int inputOff, int len, byte[] output, int outputOff) throws DriverException2;

	byte[] transformFinalBlock(byte[] input, int inputOff, int len) throws DriverException2;

	/** Whether the transform may be used again after transformFinalBlock. */
	default boolean isReady()
	{
		return true;
	}
}
