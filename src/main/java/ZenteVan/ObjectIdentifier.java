package ZenteVan;

/** Codec of an OBJECT IDENTIFIER; the value in dotted form is in oid. */
class ObjectIdentifier extends BlockCipher2
{
	public String oid = "";

	public ObjectIdentifier()
	{
		tag = 6;
	}

	@Override
	protected int decodeEnd(byte[] data, int pos)
	{
		int end = super.decodeEnd(data, pos);
		if (complete)
			oid = new AsnReader(AsnBuilder.encode(6, bytes)).readOid();
		return end;
	}

	@Override
	public void encode(AsnWriter writer)
	{
		AsnBuilder b = new AsnBuilder();
		b.writeOidText(oid);
		writer.write(b.getEncoded());
	}
}
