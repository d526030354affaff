/*
 * Two-part encodable element: encode writes the header and then the body into a fresh writer and
 * wraps them under this element's tag, and decodeBody reads them back in the same order.
 */
package ZenteVan;

class MessageWriter extends BlockCipher2
{
	BlockCipher2 headerPart = new BlockCipher2();
	
	BlockCipher2 bodyPart = new BlockCipher2();
	
	public MessageWriter()
	{
		tag = 0x30;
	}
	
	@Override
	public void encode(AsnWriter asnWriter) throws DriverException
	{
		AsnWriter messageWriter = new AsnWriter();
		headerPart.writeTo(messageWriter);
		bodyPart.writeTo(messageWriter);
		messageWriter.wrap(tag);
		asnWriter.write(messageWriter.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] buffer, int offset)
	{
		int res = headerPart.decode(buffer, offset);
		
		if (headerPart.complete == false)
			return res; // Need more bytes

		// The body starts at the offset that the header decode returned.
		res = bodyPart.decode(buffer, res);
		
		if (bodyPart.complete == false)
			return res; // Need more bytes
		
		return decodeEnd(buffer, res);
	}
}
