package ZenteVan;

/** The values of an EC private key: the curve, the private scalar and the public point (paramB = X, paramC = Y). */
class EcKeyFields
{
	public String curveOid = "";
	public byte[] scalar = null;
	public byte[] paramB = null;
	public byte[] paramC = null;
	private int curveId = -1;

	/** Sets the curve by name or OID. */
	public void setCurveName(String name)
	{
		curveId = EcCurveRegistry.getCurveIdByName(name);
		if (curveId < 0)
			throw new DriverException(280, "Unsupported EC curve: " + name + ".");
		curveOid = EcCurveRegistry.getCurveOid(curveId);
	}

	/** The length of a field element in bytes. */
	public int getFieldLength()
	{
		return (EcCurveRegistry.getKeySize(curveId) + 7) / 8;
	}

	/** The unsigned big-endian value in exactly length bytes (leading zeros added or dropped). */
	public static byte[] padLeft(byte[] value, int length)
	{
		byte[] out = new byte[length];
		int start = 0;
		while (start < value.length - 1 && value[start] == 0 && value.length - start > length)
			start++;
		int n = Math.min(length, value.length - start);
		System.arraycopy(value, value.length - n, out, length - n, n);
		return out;
	}
}
