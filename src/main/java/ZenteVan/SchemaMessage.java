/*
 * Decodes an ASN.1 sequence of a name, a schema identifier and an optional value part into public
 * fields; readFrom does not change nullable.
 */
package ZenteVan;

class SchemaMessage
{
	public String name;
	public AlgorithmIdentifier schema;
	public ByteOutputBuffer values;
	public boolean nullable;

	public SchemaMessage()
	{
		name = "";
		schema = new AlgorithmIdentifier();
		values = null;
		nullable = true;
	}

	public void readFrom(AsnReader raw)
	{
		raw.beginSequence();
		name = raw.readString();
		schema.decode(raw);
		if(raw.hasMore())
		{
			// Multiple values are concatenated into one buffer; 0x20 is the ASN.1 constructed-form
			// bit.
			values = new ByteOutputBuffer();
			// constructed element: read every contained value inside the [0] wrapper
			if((raw.peekTag() & 0x20) == 32)
			{
				raw.beginConstructed(160);

				while(raw.hasMore())
					values.appendBytes(raw.readBytes());

				raw.endConstructed();

			} else
				values.appendBytes(raw.readBytes());
		}
		raw.endSequence();
	}
}
