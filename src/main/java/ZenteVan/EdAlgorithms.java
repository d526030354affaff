package ZenteVan;

/** The algorithm identifiers of EdDSA (RFC 8410): Ed25519 1.3.101.112, Ed448 1.3.101.113, without parameters. */
class EdAlgorithms
{
	public static AlgorithmIdentifier forCurve(String curveName)
	{
		AlgorithmIdentifier id = new AlgorithmIdentifier();
		if ("Ed25519".equalsIgnoreCase(curveName))
			id.algorithm = "1.3.101.112";
		else if ("Ed448".equalsIgnoreCase(curveName))
			id.algorithm = "1.3.101.113";
		else
			throw new DriverException(280, "Unsupported EdDSA curve: " + curveName + ".");
		return id;
	}
}
