package ZenteVan;

/** Codec of an X.509 Certificate (a SEQUENCE), kept whole. */
class CertificateType extends BlockCipher2
{
	public CertificateType()
	{
		tag = 0x30;
	}
}
