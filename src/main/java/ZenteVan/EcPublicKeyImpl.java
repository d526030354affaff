package ZenteVan;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

/** An EC public key on a named curve; encoded as a SubjectPublicKeyInfo (id-ecPublicKey, the curve OID, 04||X||Y). */
class EcPublicKeyImpl implements ECPublicKey
{
	private final ECPoint point;
	private final ECParameterSpec params;
	private final String curveOid;

	public EcPublicKeyImpl(BigInteger x, BigInteger y, ECParameterSpec params, String curveOid)
	{
		this.point = new ECPoint(x, y);
		this.params = params;
		this.curveOid = curveOid;
	}

	@Override
	public ECPoint getW()
	{
		return point;
	}

	@Override
	public ECParameterSpec getParams()
	{
		return params;
	}

	@Override
	public String getAlgorithm()
	{
		return "EC";
	}

	@Override
	public String getFormat()
	{
		return "X.509";
	}

	@Override
	public byte[] getEncoded()
	{
		int size = (params.getCurve().getField().getFieldSize() + 7) / 8;
		byte[] q = new byte[1 + 2 * size];
		q[0] = 4;
		System.arraycopy(EcKeyFields.padLeft(point.getAffineX().toByteArray(), size), 0, q, 1, size);
		System.arraycopy(EcKeyFields.padLeft(point.getAffineY().toByteArray(), size), 0, q, 1 + size, size);
		AsnBuilder b = new AsnBuilder();
		b.beginSequence();
		b.beginSequence();
		b.writeOidText("1.2.840.10045.2.1");
		b.writeOidText(curveOid);
		b.endSequence();
		b.writeBitString(q);
		b.endSequence();
		return b.getEncoded();
	}
}
