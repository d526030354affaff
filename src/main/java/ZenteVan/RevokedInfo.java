package ZenteVan;

/** The OCSP RevokedInfo (RFC 6960): SEQUENCE { revocationTime GeneralizedTime, revocationReason [0] EXPLICIT CRLReason OPTIONAL }. */
class RevokedInfo
{
	public String revocationTime = "";
	public int revocationReason = -1;

	/** Reads it under the given (implicit) tag. */
	public void decode(AsnReader reader, int tag)
	{
		reader.enterTag(tag);
		revocationTime = reader.readGeneralizedTime();
		if (reader.hasMore() && reader.peekTag() == 0xA0)
		{
			reader.enterTag(0xA0);
			revocationReason = reader.readInt();
			reader.exitTag();
		}
		reader.exitTag();
	}
}
