package ZenteVan;

class RecordMessage
{
	public RecordMessage()
	{
	}

	public AlgorithmIdentifier first = null;
	public AlgorithmIdentifier second = null;
	public int pageSize = 20;
	public byte[] data = null;

	public void readFrom(AsnReader asn1)
	{
		asn1.enterSequence();

		// Fields are context tags 160 to 163 in any order. Unknown tags are skipped, and absent
		// ones keep their defaults.
		while (asn1.hasMore())
		{
			int tag = asn1.peekTag();

			asn1.enterTag(tag);

			switch (tag)
			{
			case 160:
				first = new AlgorithmIdentifier();
				first.decode(asn1);
				break;
			case 161:
				second = new AlgorithmIdentifier();
				second.decode(asn1);
				break;
			case 162:
				pageSize = asn1.readInt();
				break;
			case 163:
				data = asn1.readIntegerBytes();
				break;
			}

			asn1.exitTag();
		}

		asn1.exitSequence();
	}

	public void writeTo(AsnBuilder asn1)
	{
		asn1.beginSequence();

		if (first != null)
		{
			asn1.beginTag(160);

			first.encode(asn1);

			asn1.endTag();
		}

		if (second != null)
		{
			asn1.beginTag(161);

			second.encode(asn1);

			asn1.endTag();
		}

		// A pageSize of 20 is omitted because the reader already defaults to 20.
		if (pageSize != 20)
		{
			asn1.beginTag(162);
			asn1.writeInteger(pageSize);
			asn1.endTag();
		}

		if (data != null)
		{
			asn1.beginTag(163);
			// Data is written as a primitive INTEGER, tag 2.
			asn1.writePrimitive(2, data);
			asn1.endTag();
		}

		asn1.endSequence();
	}
}
