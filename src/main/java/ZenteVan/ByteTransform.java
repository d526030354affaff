package ZenteVan;

/**
 * An in-place byte filter that keeps state between calls (RollingByteCipher, the delta filter).
 */
interface ByteTransform
{
	/** Clears the state. */
	void reset();

	/** Filters the first length bytes of data in place (decrypt: undo the filter); returns the bytes done. */
	int transform(byte[] data, int length, boolean decrypt);

	/** Sets the filter's parameter from its property bytes. */
	void setSeed(byte[] iv);
}
