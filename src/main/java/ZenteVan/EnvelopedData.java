package ZenteVan;

import java.util.Vector;

/**
 * CMS EnvelopedData (RFC 5652): SEQUENCE { version, originatorInfo [0] IMPLICIT OPTIONAL,
 * recipientInfos SET OF RecipientInfo, encryptedContentInfo, unprotectedAttrs [1] IMPLICIT OPTIONAL }.
 * The originator info and the recipient infos are kept as their encodings.
 */
class EnvelopedData
{
	public int version = 0;
	public AsnElement originatorInfo = null;
	public Vector<AsnElement> recipientInfos = new Vector<AsnElement>();
	public SchemaMessage encryptedContentInfo = new SchemaMessage();
	public SectionFile unprotectedAttrs = null;

	public void read(AsnReader reader)
	{
		reader.beginSequence();
		version = reader.readInt();
		if (reader.peekTag() == 0xA0)
		{
			originatorInfo = new AsnElement();
			originatorInfo.readFrom(reader);
		}
		AsnElement.readAll(reader, 0x31, recipientInfos);
		encryptedContentInfo.readFrom(reader);
		if (reader.hasMore() && reader.peekTag() == 0xA1)
		{
			unprotectedAttrs = new SectionFile(0xA1);
			unprotectedAttrs.readFrom(reader);
		}
		reader.endSequence();
	}
}
