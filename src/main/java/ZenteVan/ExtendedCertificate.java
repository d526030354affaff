package ZenteVan;

/** Codec of a PKCS#6 extended certificate, [0] IMPLICIT in ExtendedCertificateOrCertificate, kept whole. */
class ExtendedCertificate extends BlockCipher2
{
	public ExtendedCertificate()
	{
		tag = 0xA0;
	}
}
