package ZenteVan;

class OptionalFlags
{
	public OptionalFlags()
	{
	}

	public boolean flag = false;
	public int index = -1;

	public void readFrom(AsnReader asn1)
	{
		asn1.enterSequence();

		// Both fields are optional; absent ones keep their defaults, false and -1.
		if (asn1.hasMore())
			flag = asn1.readBoolean();
		if (asn1.hasMore())
			index = asn1.readInt();

		asn1.exitSequence();
	}
}
