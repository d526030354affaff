package ZenteVan;

/**
 * The parameters of a prime-field elliptic curve: SEQUENCE { p, a, b, Gx, Gy, n, h INTEGER,
 * seed OCTET STRING OPTIONAL }.
 */
class EcCurveParams
{
	public byte[] fieldPrime;
	public byte[] coefA;
	public byte[] coefB;
	public byte[] generatorX;
	public byte[] generatorY;
	public byte[] order;
	public int cofactor = 1;
	public byte[] seed;

	public EcCurveParams(byte[] fieldPrime, byte[] coefA, byte[] coefB, byte[] generatorX, byte[] generatorY, byte[] order, byte[] seed)
	{
		this.fieldPrime = fieldPrime;
		this.coefA = coefA;
		this.coefB = coefB;
		this.generatorX = generatorX;
		this.generatorY = generatorY;
		this.order = order;
		this.seed = seed;
	}

	public byte[] encode()
	{
		AsnBuilder b = new AsnBuilder();
		b.beginSequence();
		b.writePrimitive(2, fieldPrime);
		b.writePrimitive(2, coefA);
		b.writePrimitive(2, coefB);
		b.writePrimitive(2, generatorX);
		b.writePrimitive(2, generatorY);
		b.writePrimitive(2, order);
		b.writeInteger(cofactor);
		if (seed != null)
			b.writeOctetString(seed);
		b.endSequence();
		return b.getEncoded();
	}

	/** The parameters in an encoding, or null if it is not one. */
	public static EcCurveParams decode(byte[] encoded)
	{
		try
		{
			AsnReader r = new AsnReader(encoded);
			r.beginSequence();
			EcCurveParams p = new EcCurveParams(r.readIntegerBytes(), r.readIntegerBytes(), r.readIntegerBytes(),
				r.readIntegerBytes(), r.readIntegerBytes(), r.readIntegerBytes(), null);
			p.cofactor = r.readInt();
			if (r.hasMore())
				p.seed = r.readOctetString();
			r.endSequence();
			return p;
		}
		catch (DriverException e)
		{
			return null;
		}
	}
}
