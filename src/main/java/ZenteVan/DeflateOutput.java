package ZenteVan;

import java.io.ByteArrayOutputStream;

/**
 * Collects the compressed output of a DeflateCodec; toByteArray() hands over what was
 * written since the last call.
 */
class DeflateOutput extends ByteArrayOutputStream
{
	@Override
	public synchronized byte[] toByteArray()
	{
		byte[] data = super.toByteArray();
		reset();
		return data;
	}

	/** The stream stays usable after close (DeflateCodec reads the last output afterwards). */
	@Override
	public void close()
	{
	}
}
