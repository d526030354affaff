package ZenteVan;

class HeaderCodec extends MessageBase
{
	HeaderSection   header          = new HeaderSection();
	MessageBase     nullBitmap      = new MessageBase();
	AsnCodecBase    trailer         = new AsnCodecBase();

	private boolean initialized     = false;

	public HeaderCodec()
	{
		this.tag        = 0x30;
		nullBitmap.setCount(0x01);
	}

	@Override
	public void writeTo(OutputBuffer buffer) throws ActionScriptError
	{
		OutputBuffer temp = new OutputBuffer();
		
		header.writeTo(temp);
		if(nullBitmap.isEnabled()) nullBitmap.writeTo(temp);
		trailer.writeTo(temp);

    temp.writeTag(this.tag);
    buffer.writeBytes(temp.toByteArray());
	}

	@Override
	protected int parseBody(byte[] header, int offset)
	{
		offset=this.header.parseFrom(header, offset);

		if( !this.header.present ) 
		{
			return offset;
		}

		// THE HEADER WAS NOT INITIALIZED
		if(!initialized)
		{
			if ( offset >= header.length ) return offset;

			this.readInitialFlag(header, offset);	
		}


		if(nullBitmap.isEnabled()) offset = nullBitmap.parseFrom(header, offset);

		offset=trailer.parseFrom(header, offset);
    if (!trailer.present )
    {
       return offset;
    } 
    
    return parseTrailer(header, offset);
	}

	private void readInitialFlag(byte[] buffer, int offset)
	{
		if(readFlag(buffer, offset)==1) nullBitmap.setEnabled(true);
		else nullBitmap.setEnabled(false);

		this.initialized = true;
	}
}
