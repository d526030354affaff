package ZenteVan;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Extends a KeyMaterial object to add elliptic curve key data functionality.
 */
class EcKeyData extends AsymmetricKeyData {

    public BigInteger publicX, publicY; // public key coordinates
    public BigInteger privateValue; // private key value
    public int curveId; // elliptic curve id

    /**
     * Constructor
     */
    public EcKeyData() {
        super();
        keyType = 3;
        publicX = null;
        publicY = null;
        privateValue = null;
        // A curve id of -1 means unset. loadKeyData refuses to build keys until a curve is set.
        curveId = -1;
    }

    /**
     * Builds the public and/or private key from the curve id and the stored key values.
     * @param keyData not used
     * @throws DriverException thrown if something goes wrong with key reconstruction
     */
    public void loadKeyData(String keyData) throws DriverException {

        // Needs a curve and either a complete public point or a private value. A lone X or Y
        // coordinate does not count as a public key.
        if (curveId == -1)
            throw new DriverException(280, "EC key data contained no EC parameter.");
        if ((publicX == null || publicY == null) && privateValue == null)
            throw new DriverException(280, "EC key data contained no public or private values.");

        try {
            String curveOid = EcCurveRegistry.getCurveOid(curveId);
            ECParameterSpec spec = getCurveSpec(curveId);

            // The public key is built only when both coordinates are present. The private key is
            // still built without them and receives null coordinates.
            if (publicX != null && publicY != null) {
                publicKey = new EcPublicKeyImpl(publicX, publicY, spec, curveOid);
            }
            if (privateValue != null) {
                privateKey = new EcPrivateKeyImpl(privateValue, publicX, publicY, spec, curveOid);
            }
        } catch (Exception ex) {
            // Any failure, including an unsupported curve, becomes error 280 with a fixed message.
            // The cause is not kept.
            throw new DriverException(280, "Could not validate EC key data.");
        }
    }

    /**
     * Returns the effective key size in bits
     * (Bitsize of the order of the elliptic curve base point)
     *
     * @return Effective key size in bits
     */
    @Override
    public int getKeySize() {
        // Returns 0 when no curve is set.
        return (curveId != -1) ? EcCurveRegistry.getKeySize(curveId) : 0;
    }

    /**
     * Convenience method, gets ECParameterSpec for the specified curve id or throws an exception.
     *
     * @param id internal curve id
     * @return ECParamspec for the specified curve
     * @throws DriverException thrown if on an unsupported curve
     */
    public static ECParameterSpec getCurveSpec(int id) {
        try {
            return buildCurveSpec(id);
        } catch (DriverException2 ex) {
            // Turns the checked error into a DriverException and keeps its message.
            throw new DriverException(280, ex.getMessage());
        }
    }

    /**
     * Validation method, builds ECParameterSpec for the specified curve id.
     *
     * @param id internal curve id
     * @return ECParamSpec for the specified curve
     * @throws DriverException2 unsupported curve
     */
    public static ECParameterSpec buildCurveSpec(int id)
            throws DriverException2 {
        // The registry supplies the curve as an encoding, which is decoded here. Null means the id
        // is unsupported.
        EcCurveParams ecc = EcCurveParams.decode(EcCurveRegistry.getEncodedCurve(id));

        if (ecc == null)
            throw new DriverException2("Error decoding key: Unsupported EC curve.");

        // Byte arrays are read with signum 1, so a leading high bit is not taken as a sign. No
        // seed is set.
        EllipticCurve curve = new EllipticCurve(
                new ECFieldFp(new BigInteger(1, ecc.fieldPrime)), // p
                new BigInteger(1, ecc.coefA), // a
                new BigInteger(1, ecc.coefB), // b
                null); // seed
        ECParameterSpec curveSpec = new ECParameterSpec(
                curve,
                new ECPoint(new BigInteger(1, ecc.generatorX), new BigInteger(1, ecc.generatorY)), // base point
                new BigInteger(1, ecc.order), // order of base point
                ecc.cofactor); // cofactor
        return curveSpec;
    }

    /**
     * Returns the internal id of the specified named curve.
     *
     * @param curveName name of the curve (eg nistp256 or secp256r1)
     * @return internal id used by this class.
     */
    public static int getCurveIdByName(String curveName) {
        return EcCurveRegistry.getCurveIdByName(curveName);
    }

    /**
     * Returns the name of the specified internal curve id
     *
     * @param id internal curve id
     * @return curve name (eg secp256r1), or null
     */
    public static String getCurveName(int id) {
        // -1 maps to null and ids 0 to 2 map to the nistp names. Other ids are looked up in the
        // registry.
        if (id == -1) return null;
        else if (id == 0) return "nistp256";
        else if (id == 1) return "nistp384";
        else if (id == 2) return "nistp521";

        return EcCurveRegistry.getCurveName(id);
    }

    /**
     * Internal method to get our internal curve id from a ECParamaterSpec.
     *
     * @param spec AlgorithmParameterSpec as a ECParameterSpec
     * @return internal curve id, or -1
     */
    public static int getCurveId(ECParameterSpec spec) {
        if (spec == null) return -1;

        // The cast assumes a prime field. A spec over a binary field throws ClassCastException.
        ECFieldFp field = ((ECFieldFp) spec.getCurve().getField());

        // Matching is done by re-encoding the curve parameters and looking up that encoding, not
        // by name.
        return EcCurveRegistry.getCurveIdByEncoding(new EcCurveParams(
                toBytes(field.getP()),
                toBytes(spec.getCurve().getA()),
                toBytes(spec.getCurve().getB()),
                toBytes(spec.getGenerator().getAffineX()),
                toBytes(spec.getGenerator().getAffineY()),
                toBytes(spec.getOrder()),
                spec.getCurve().getSeed()).encode()
        );
    }


    protected static byte[] toBytes(BigInteger big) {
        // toByteArray gives two's complement and may add a leading zero byte. Null stays null.
        return (big == null) ? null : big.toByteArray();
    }
}
