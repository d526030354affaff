package ZenteVan;

class MessageWriter extends BlockCipher2
{
	HeaderWriter headerPart = new HeaderWriter();
	
	BodyEncoder bodyPart = new BodyEncoder();
	
	public MessageWriter()
	{
		tag = 0x30;
	}
	
	@Override
	public void writeTo(AsnWriter asnWriter) throws DriverException
	{
		AsnWriter messageWriter = new AsnWriter();
		headerPart.writeTo(messageWriter);
		bodyPart.writeTo(messageWriter);
		messageWriter.writeTag(tag);
		asnWriter.writeRaw(messageWriter.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] buffer, int offset)
	{
		int res = headerPart.decode(buffer, offset);
		
		if (headerPart.complete == false)
			return res; // Need more bytes

		res = bodyPart.decode(buffer, res);
		
		if (bodyPart.complete == false)
			return res; // Need more bytes
		
		return finishDecoding(buffer, res);
	}
}
