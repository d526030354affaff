package ZenteVan;

import java.io.ByteArrayOutputStream;

/**
 * DER writer of the element codecs (BlockCipher2): the parts of an element are written one after
 * the other, then wrap puts them inside the element's tag and length.
 */
class AsnWriter
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void write(byte[] encoded)
	{
		out.write(encoded, 0, encoded.length);
	}

	public void writeBytes(byte[] encoded)
	{
		write(encoded);
	}

	public void writeRaw(byte[] encoded)
	{
		write(encoded);
	}

	/** Turns everything written so far into the content of one element with the given tag. */
	public void wrap(int tag)
	{
		byte[] content = out.toByteArray();
		out.reset();
		write(AsnBuilder.encode(tag, content));
	}

	public byte[] toByteArray()
	{
		return out.toByteArray();
	}
}
