package ZenteVan;

/**
 * Events a ByteParser sends to its handler.
 */
public interface ByteHandler
{
	/**
	 * One segment of the parsed input.
	 * @param data The segment's bytes, in the parser's encoding.
	 * @param text The segment as text, as it will be written to the output.
	 * @param prefix The prefix in use.
	 * @param suffix The suffix in use.
	 * @param skip Set skip[0] to true to leave the segment out of the output.
	 */
	void onSegment(byte[] data, String text, String prefix, String suffix, boolean[] skip);

	/** The whole converted text. */
	void onText(String text);
}
