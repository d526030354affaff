package ZenteVan;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;

/**
 * The named elliptic curves, by internal id: 0 P-256 (secp256r1), 1 P-384 (secp384r1),
 * 2 P-521 (secp521r1). Their parameters come from the JDK.
 */
class EcCurveRegistry
{
	private static final String[] NAMES = { "secp256r1", "secp384r1", "secp521r1" };
	private static final String[] NIST = { "nistp256", "nistp384", "nistp521" };
	private static final String[] OIDS = { "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35" };
	private static final int[] SIZES = { 256, 384, 521 };

	private static void check(int id)
	{
		if (id < 0 || id >= NAMES.length)
			throw new DriverException(280, "Unsupported EC curve id " + id + ".");
	}

	public static String getCurveOid(int id)
	{
		check(id);
		return OIDS[id];
	}

	public static int getKeySize(int id)
	{
		check(id);
		return SIZES[id];
	}

	public static String getCurveName(int id)
	{
		return (id >= 0 && id < NAMES.length) ? NAMES[id] : null;
	}

	/** The id of a curve named like secp256r1, nistp256, P-256 or by its OID; -1 if unknown. */
	public static int getCurveIdByName(String name)
	{
		if (name == null)
			return -1;
		String n = name.trim();
		for (int i = 0; i < NAMES.length; i++)
		{
			if (n.equalsIgnoreCase(NAMES[i]) || n.equalsIgnoreCase(NIST[i]) || n.equals(OIDS[i])
				|| n.equalsIgnoreCase("P-" + SIZES[i]) || n.equalsIgnoreCase("P" + SIZES[i]))
				return i;
		}
		return -1;
	}

	/** The JDK's parameters of the curve. */
	static ECParameterSpec getSpec(int id)
	{
		check(id);
		try
		{
			AlgorithmParameters params = AlgorithmParameters.getInstance("EC");
			params.init(new ECGenParameterSpec(NAMES[id]));
			return params.getParameterSpec(ECParameterSpec.class);
		}
		catch (Exception e)
		{
			throw new DriverException(280, "EC curve " + NAMES[id] + " is not available: " + e.getMessage());
		}
	}

	/** The curve's parameters in the encoding of EcCurveParams. */
	public static byte[] getEncodedCurve(int id)
	{
		ECParameterSpec spec = getSpec(id);
		return new EcCurveParams(
			((ECFieldFp) spec.getCurve().getField()).getP().toByteArray(),
			spec.getCurve().getA().toByteArray(),
			spec.getCurve().getB().toByteArray(),
			spec.getGenerator().getAffineX().toByteArray(),
			spec.getGenerator().getAffineY().toByteArray(),
			spec.getOrder().toByteArray(),
			null).encode();
	}

	/** The id of the curve with these parameters (the seed aside); -1 if none. */
	public static int getCurveIdByEncoding(byte[] encoded)
	{
		EcCurveParams given = EcCurveParams.decode(encoded);
		if (given == null)
			return -1;
		for (int i = 0; i < NAMES.length; i++)
		{
			EcCurveParams known = EcCurveParams.decode(getEncodedCurve(i));
			if (same(given.fieldPrime, known.fieldPrime) && same(given.coefA, known.coefA) && same(given.coefB, known.coefB)
				&& same(given.generatorX, known.generatorX) && same(given.generatorY, known.generatorY) && same(given.order, known.order))
				return i;
		}
		return -1;
	}

	private static boolean same(byte[] a, byte[] b)
	{
		return a != null && b != null && new BigInteger(1, a).equals(new BigInteger(1, b));
	}
}
