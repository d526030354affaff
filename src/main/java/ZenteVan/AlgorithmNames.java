package ZenteVan;

/** The names of key-transport and key-agreement algorithms by OID; an unknown OID is its own name. */
class AlgorithmNames
{
	public static String nameOf(String oid)
	{
		switch (oid)
		{
			case "1.2.840.113549.1.1.1":
				return "RSA";
			case "1.2.840.113549.1.1.7":
				return "RSAES-OAEP";
			case "1.2.840.10045.2.1":
				return "ECDH";
			case "1.3.133.16.840.63.0.2":
				return "ECDH-SHA1";
			case "1.3.132.1.11.1":
				return "ECDH-SHA256";
			case "1.3.132.1.11.2":
				return "ECDH-SHA384";
			case "1.3.132.1.11.3":
				return "ECDH-SHA512";
			default:
				return oid;
		}
	}
}
