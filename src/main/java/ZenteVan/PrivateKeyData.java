package ZenteVan;

import java.security.PrivateKey;
import java.security.PublicKey;

/** A private key read from a store or PEM text: the JCA key, its algorithm, and the password of an encrypted one. */
class PrivateKeyData
{
	public PrivateKey privateKey = null;
	public PublicKey publicKey = null;
	public String algorithm = "";
	public String password = "";
}
