package ZenteVan;

/** Codec of the version INTEGER that starts a structure. */
class HeaderCodec2 extends BlockCipher2
{
	public HeaderCodec2()
	{
		tag = 2;
	}
}
