/*
 * Encodes and decodes a DER algorithm identifier: an object identifier followed by optional
 * parameters, wrapped in tag 48. Encoding writes the OID and, if present, the parameters into a
 * temporary writer, then wraps and copies the bytes. Decoding reads the OID and checks whether any
 * content follows it; the finished flag keeps that check to a single run. It then chooses the
 * parameter class from the OID value, decodes and finishes it, and hands off to decodeEnd. When a
 * part is still incomplete, decoding returns the position reached so far.
 */
package ZenteVan;

class DerAlgorithmDecoder extends BlockCipher2
{
	public DerAlgorithmDecoder()
	{
		tag = 48;
		algorithmParams.setRequired(false);
		algorithmParams.setPresent(true);
	}
	
	@Override
	public void encode(AsnWriter writer) throws As3Exception
	{
		AsnWriter temp = new AsnWriter();
		header.encode(temp);
		if (algorithmParams.isPresent())
			algorithmParams.encode(temp);
		temp.wrap(tag);
		writer.write(temp.toByteArray());
	}

	// Adds support for parameters
    @Override
	protected int decodeBody(byte[] data, int start)
	{
		int p = header.decode(data, start);
		if (!header.complete || indefiniteLength && (p + 1) >= data.length)
			return p;
		if (!finished)
			checkEndOfContents((header.headerLength + header.length), data, p);

		if (!(algorithmParams.isPresent()))
			return decodeEnd(data, p);

		// The parameter type depends on the algorithm OID
		if (header.oid.equals("1.2.840.113549.1.1.10"))
			algorithmParams = new PssParameters();
		else if (header.oid.equals("1.2.840.10045.2.1"))
		{
			int q = peekTag(data, p); // parameter tag
			if (q == 6)
				algorithmParams = new ObjectIdentifier();
			else
			{
				algorithmParams = new BlockCipher2();
				algorithmParams.setTag(48);
			}
		}
		else if (header.oid.equals("1.2.840.113549.1.1.7"))
		{
			algorithmParams = new OaepParameters();
		}
		else if (header.oid.equals("1.2.840.113549.1.1.9"))
		{
			algorithmParams = new AsnCodecBase();
		}
		else if (header.oid.equals("1.2.840.113549.3.2"))
		{
			algorithmParams = new RC2Cipher();
		}
		else if (header.oid.equals("2.16.840.1.101.3.4.1.6") || // GCM
			header.oid.equals("2.16.840.1.101.3.4.1.26") || 
			header.oid.equals("2.16.840.1.101.3.4.1.46"))
		{
			algorithmParams = new GcmParameters();
		}
		
		// An OID that matches none of the branches keeps the current parameter object, which is a
		// plain BlockCipher2 by default.
		p = algorithmParams.decode(data, p);
		if (!algorithmParams.complete)
			return p;
		algorithmParams.finish();
		return decodeEnd(data, p);
	}
	
	// Marks the parameters as absent when nothing follows the algorithm OID
	protected void checkEndOfContents(int len, byte[] data, int p)
	{
		if (indefiniteLength)
		{
			// In indefinite-length form, two zero bytes at p (the end-of-contents marker) mean no
			// parameters follow the OID.
			if ((peekTag(data, p) == 0)
				&& (peekTag(data, p + 1) == 0))
			{
				algorithmParams.setPresent(false);
			}
		}
		else if (len >= length)
			algorithmParams.setPresent(false);
		finished = true;
	}

	ObjectIdentifier header = new ObjectIdentifier();
	public BlockCipher2 algorithmParams = new BlockCipher2();
	private boolean finished = false;
}
