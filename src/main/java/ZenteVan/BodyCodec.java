package ZenteVan;

/** Codec of the CMS RecipientInfos: SET OF RecipientInfo. */
class BodyCodec extends AsnCollection
{
	public BodyCodec()
	{
		tag = 0x31;
	}

	@Override
	protected BlockCipher2 createEntry()
	{
		return new RecipientInfo();
	}
}
