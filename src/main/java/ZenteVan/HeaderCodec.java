/*
 * Codec for a sequence with tag 0x30 that holds an identifier, an optional part tagged 0x01 and a
 * trailer. Decoding stops and returns its offset after any part that is not yet complete.
 */
package ZenteVan;

class HeaderCodec extends BlockCipher2
{
	ObjectIdentifier header         = new ObjectIdentifier();
	BlockCipher2    nullBitmap      = new BlockCipher2();
	AsnCodecBase    trailer         = new AsnCodecBase();

	private boolean initialized     = false;

	public HeaderCodec()
	{
		this.tag        = 0x30;
		nullBitmap.setTag(0x01);
	}

	@Override
	public void encode(AsnWriter buffer) throws As3Exception
	{
		// The parts go into a scratch writer first, so the whole body can be wrapped with the
		// sequence tag before it reaches the output.
		AsnWriter temp = new AsnWriter();
		
		header.writeTo(temp);
		if(nullBitmap.isEnabled()) nullBitmap.writeTo(temp);
		trailer.writeTo(temp);

    temp.wrap(this.tag);
    buffer.write(temp.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] header, int offset)
	{
		offset=this.header.decode(header, offset);

		// An incomplete identifier returns the offset reached without reading further.
		if( !this.header.complete ) 
		{
			return offset;
		}

		// THE HEADER WAS NOT INITIALIZED
		if(!initialized)
		{
			if ( offset >= header.length ) return offset;

			this.readInitialFlag(header, offset);	
		}


		if(nullBitmap.isEnabled()) offset = nullBitmap.decode(header, offset);

		offset=trailer.decode(header, offset);
    if (!trailer.complete )
    {
       return offset;
    } 
    
    return decodeEnd(header, offset);
	}

	private void readInitialFlag(byte[] buffer, int offset)
	{
		// Whether the optional part is present is decided once, by whether the next tag is 1.
		if(peekTag(buffer, offset)==1) nullBitmap.setEnabled(true);
		else nullBitmap.setEnabled(false);

		this.initialized = true;
	}
}
