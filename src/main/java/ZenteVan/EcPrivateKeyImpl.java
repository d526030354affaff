/*
 * Elliptic-curve private key that keeps the private scalar, two extra big integers and the curve
 * parameters, and serializes them through a key structure named by the curve.
 */
package ZenteVan;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

class EcPrivateKeyImpl
	implements ECPrivateKey
{
	protected BigInteger scalar = null;
	protected BigInteger paramB = null;
	protected BigInteger paramC = null;
	private ECParameterSpec curveParams;
	private String curveName;

	public EcPrivateKeyImpl(BigInteger privateS, BigInteger b, BigInteger c,
		ECParameterSpec curveParams, String curveName)
	{
		this.scalar = privateS;
		this.paramB = b;
		this.paramC = c;
		this.curveParams = curveParams;
		this.curveName = curveName;
	}

	@Override
	public BigInteger getS()
	{
		return scalar;
	}

	@Override
	public String getAlgorithm()
	{
		return "ECC";
	}

	@Override
	public String getFormat()
	{
		// The format name is an empty string, even though getEncoded produces bytes.
		return "";
	}

	@Override
	public byte[] getEncoded()
	{
		EcPrivateKeyStructure key = new EcPrivateKeyStructure();
		key.keyData = new EcKeyFields();
		// The curve name is set first because getFieldLength depends on it. Each integer is then
		// left-padded to that length.
		key.keyData.setCurveName(curveName);

		key.keyData.scalar = EcKeyFields.padLeft(scalar.toByteArray(), key.keyData.getFieldLength());
		key.keyData.paramB = EcKeyFields.padLeft(paramB.toByteArray(), key.keyData.getFieldLength());
		key.keyData.paramC = EcKeyFields.padLeft(paramC.toByteArray(), key.keyData.getFieldLength());

		return key.encode();
	}

	@Override
	public ECParameterSpec getParams()
	{
		return curveParams;
	}
}
