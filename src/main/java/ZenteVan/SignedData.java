package ZenteVan;

import java.util.Vector;

/**
 * CMS SignedData (RFC 5652): SEQUENCE { version, digestAlgorithms SET OF AlgorithmIdentifier,
 * encapContentInfo SEQUENCE { eContentType, eContent [0] EXPLICIT OCTET STRING OPTIONAL },
 * certificates [0] IMPLICIT OPTIONAL, crls [1] IMPLICIT OPTIONAL, signerInfos SET OF SignerInfo }.
 * Certificates, CRLs and signer infos are kept as their encodings.
 */
class SignedData
{
	public int version = 1;
	public Vector<AlgorithmIdentifier> digestAlgorithms = new Vector<AlgorithmIdentifier>();
	public String contentType = "";
	public byte[] content = null;
	public Vector<AsnElement> certificates = new Vector<AsnElement>();
	public Vector<AsnElement> crls = new Vector<AsnElement>();
	public Vector<AsnElement> signerInfos = new Vector<AsnElement>();

	public void read(AsnReader reader)
	{
		reader.beginSequence();
		version = reader.readInt();
		reader.beginSet();
		while (reader.hasMore())
		{
			AlgorithmIdentifier a = new AlgorithmIdentifier();
			a.decode(reader);
			digestAlgorithms.add(a);
		}
		reader.endSet();
		reader.beginSequence();
		contentType = reader.readOid();
		if (reader.hasMore())
		{
			reader.enterTag(0xA0);
			ByteOutputBuffer joined = new ByteOutputBuffer();
			while (reader.hasMore())
				joined.appendBytes(reader.readOctetString());
			reader.exitTag();
			content = joined.toArray();
		}
		reader.endSequence();
		if (reader.peekTag() == 0xA0)
			AsnElement.readAll(reader, 0xA0, certificates);
		if (reader.peekTag() == 0xA1)
			AsnElement.readAll(reader, 0xA1, crls);
		AsnElement.readAll(reader, 0x31, signerInfos);
		reader.endSequence();
	}
}
