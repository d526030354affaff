/*
 * Pairs one formatting handler with two parsing handlers that share a precision and scale.
 */
package ZenteVan;

class TypedValueCodec
{
	public TypedValueCodec(TypeHandler encoder, TypeHandler altDecoder, TypeHandler decoder, int precision, int scale)
	{
		this.encoder = encoder;
		this.altDecoder = altDecoder;
		this.decoder = decoder;
		this.precision = precision;
		this.scale = scale;
	}

	public String encode(Object v)
	{
		return encoder.format(v);
	}

	public Object decode(String s) throws SqlException
	{
		Object obj = decoder.parse((Object) s, precision, scale);
		return obj;
	}

	/**
	 * Parsing and then formatting rewrites a string in the encoder's canonical form. normalizeAlt
	 * does the same through the alternate parser.
	 */
	public String normalize(String s) throws SqlException
	{
		Object obj = decode(s);
		return encode(obj);
	}

	public Object decodeAlt(String s) throws SqlException
	{
		return altDecoder.parse((Object) s, precision, scale);
	}

	public String normalizeAlt(String s) throws SqlException
	{
		Object obj = decodeAlt(s);
		return encode(obj);
	}


	private final TypeHandler encoder;
	private final TypeHandler altDecoder;
	private final TypeHandler decoder;
	private final int precision;
	private final int scale;
}
