/*
 * Reads a ContentInfo structure from an ASN.1 reader. It takes the content-type OID, enters the
 * explicit [0] wrapper, and fills content, signedData, envelopedData or encryptedData according to
 * the OID. Any other OID is rejected with a DriverException.
 */
package ZenteVan;

// ContentInfo ::= SEQUENCE {
//  contentType ContentType,
//  content [0] EXPLICIT ANY DEFINED BY contentType }
//
// ContentType ::= OBJECT IDENTIFIER

class ContentInfo extends BlockCipher2
{
	/** OBJECT IDENTIFIER */
	public String contentType = ""; //$NON-NLS-1$

	/** Octet String */
	public byte[] content = null;

	public SignedData signedData = null;

	public EnvelopedData envelopedData = null;

	// [1.2.840.113549.1.7.6]
	public Section encryptedData = null;

	public void read(AsnReader reader)
	{
		reader.enterSequence(); // Sequence : ContentInfo

		contentType = reader.readOid();
		reader.enterTag(0xA0); // Explicit [0]

		if(contentType.equals("1.2.840.113549.1.7.1")) //$NON-NLS-1$
		{
			// A constructed OCTET STRING arrives in chunks, which are concatenated in order into
			// one byte array; otherwise a single primitive OCTET STRING is read.
			if(reader.peekTag() == 36)
			{
				ByteOutputBuffer stream = new ByteOutputBuffer();
				reader.enterTag(36); // constructed OCTET STRING

				while(reader.hasMore())
					stream.appendBytes(reader.readOctetString());

				reader.exitTag();

				content = stream.toArray();
			}
			else
			{
				content = reader.readOctetString();
			}
		}
		else if(contentType.equals("1.2.840.113549.1.7.2")) //$NON-NLS-1$
		{
			signedData = new SignedData();
			signedData.read(reader);
		}
		else if(contentType.equals("1.2.840.113549.1.7.3")) //$NON-NLS-1$
		{
			envelopedData = new EnvelopedData();
			envelopedData.read(reader);
		}
		// [1.2.840.113549.1.7.6]
		else if(contentType.equals("1.2.840.113549.1.7.6")) //$NON-NLS-1$
		{
			encryptedData = new Section();
			encryptedData.readFrom(reader);
		}
		else
		{
			throw new DriverException(446,
				"Unsupported ContentInfo.contentType " + contentType); //$NON-NLS-1$
		}

		// Exits mirror the entries: the [0] tag first, then the outer sequence.
		reader.exitTag();
		reader.exitSequence();
	}
}
