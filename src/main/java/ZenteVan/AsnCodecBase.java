package ZenteVan;

/** Codec of a primitive string element, an OCTET STRING unless a subclass sets another tag; the value is in bytes. */
class AsnCodecBase extends BlockCipher2
{
	public AsnCodecBase()
	{
		tag = 4;
	}
}
