package ZenteVan;

/** Codec of a context-tagged certificate or attribute field ([1] unless set), kept whole. */
class OtherCertificate extends BlockCipher2
{
	public OtherCertificate()
	{
		tag = 0xA1;
	}
}
