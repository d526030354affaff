package ZenteVan;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/**
 * Reads a private key from PEM text (also as escaped in JSON, "\n"): PKCS#8 "PRIVATE KEY",
 * PKCS#5 v2 "ENCRYPTED PRIVATE KEY" (PBES2 with PBKDF2, AES or 3DES; the password of the key
 * data), PKCS#1 "RSA PRIVATE KEY" and SEC1 "EC PRIVATE KEY".
 */
class PemKeyReader
{
	public static void readInto(PrivateKeyData key, String pem)
	{
		String text = pem.replace("\\n", "\n").replace("\\r", "\r");
		int begin = text.indexOf("-----BEGIN ");
		if (begin < 0)
			throw new DriverException(280, "No PEM private key found.");
		int labelEnd = text.indexOf("-----", begin + 11);
		String label = text.substring(begin + 11, labelEnd);
		int end = text.indexOf("-----END " + label + "-----", labelEnd);
		if (end < 0)
			throw new DriverException(280, "The PEM block " + label + " has no end.");
		String body = text.substring(labelEnd + 5, end);
		if (body.contains("Proc-Type:") || body.contains("DEK-Info:"))
			throw new DriverException(280, "Legacy encrypted PEM keys are not supported; use PKCS#8.");
		byte[] der;
		try
		{
			der = Base64.getMimeDecoder().decode(body.trim());
		}
		catch (IllegalArgumentException e)
		{
			throw new DriverException(280, "Invalid PEM data: " + e.getMessage());
		}
		if (label.equals("PRIVATE KEY"))
			readPkcs8(key, der);
		else if (label.equals("ENCRYPTED PRIVATE KEY"))
			readPkcs8(key, decrypt(der, key.password));
		else if (label.equals("RSA PRIVATE KEY"))
			readRsa(key, der);
		else if (label.equals("EC PRIVATE KEY"))
			readEc(key, der);
		else
			throw new DriverException(280, "Unsupported PEM block: " + label + ".");
	}

	private static void readPkcs8(PrivateKeyData key, byte[] der)
	{
		AsnReader r = new AsnReader(der);
		r.beginSequence();
		r.readInt();
		AlgorithmIdentifier alg = new AlgorithmIdentifier();
		alg.decode(r);
		String name;
		switch (alg.algorithm)
		{
			case "1.2.840.113549.1.1.1": name = "RSA"; break;
			case "1.2.840.113549.1.1.10": name = "RSASSA-PSS"; break;
			case "1.2.840.10045.2.1": name = "EC"; break;
			case "1.2.840.10040.4.1": name = "DSA"; break;
			case "1.3.101.112": name = "Ed25519"; break;
			case "1.3.101.113": name = "Ed448"; break;
			case "1.3.101.110": name = "X25519"; break;
			case "1.3.101.111": name = "X448"; break;
			default: throw new DriverException(280, "Unsupported private key algorithm " + alg.algorithm + ".");
		}
		try
		{
			key.privateKey = KeyFactory.getInstance(name).generatePrivate(new PKCS8EncodedKeySpec(der));
			key.algorithm = name;
		}
		catch (Exception e)
		{
			throw new DriverException(280, "Could not read the " + name + " private key: " + e.getMessage());
		}
	}

	/** PKCS#1 RSAPrivateKey: SEQUENCE { version, n, e, d, p, q, dP, dQ, qInv }. */
	private static void readRsa(PrivateKeyData key, byte[] der)
	{
		AsnReader r = new AsnReader(der);
		r.beginSequence();
		r.readInt();
		RsaKeyData rsa = new RsaKeyData();
		rsa.modulus = new BigInteger(r.readIntegerBytes());
		rsa.publicExponent = new BigInteger(r.readIntegerBytes());
		rsa.privateExponent = new BigInteger(r.readIntegerBytes());
		rsa.primeP = new BigInteger(r.readIntegerBytes());
		rsa.primeQ = new BigInteger(r.readIntegerBytes());
		rsa.primeExponentP = new BigInteger(r.readIntegerBytes());
		rsa.primeExponentQ = new BigInteger(r.readIntegerBytes());
		rsa.crtCoefficient = new BigInteger(r.readIntegerBytes());
		rsa.buildKeys(null);
		key.privateKey = rsa.privateKey;
		key.publicKey = rsa.publicKey;
		key.algorithm = "RSA";
	}

	/** SEC1 ECPrivateKey, read as the PKCS#8 key of its curve. */
	private static void readEc(PrivateKeyData key, byte[] der)
	{
		AsnReader r = new AsnReader(der);
		r.beginSequence();
		r.readInt();
		r.readOctetString();
		String curve = null;
		while (r.hasMore())
		{
			if (r.peekTag() == 0xA0)
			{
				r.enterTag(0xA0);
				curve = r.readOid();
				r.exitTag();
			}
			else
				r.readRawElement();
		}
		if (curve == null)
			throw new DriverException(280, "The EC private key names no curve.");
		AsnBuilder b = new AsnBuilder();
		b.beginSequence();
		b.writeInteger(0);
		b.beginSequence();
		b.writeOidText("1.2.840.10045.2.1");
		b.writeOidText(curve);
		b.endSequence();
		b.writeOctetString(der);
		b.endSequence();
		readPkcs8(key, b.getEncoded());
	}

	/** Decrypts an EncryptedPrivateKeyInfo protected with PBES2. */
	private static byte[] decrypt(byte[] der, String password)
	{
		AsnReader r = new AsnReader(der);
		r.beginSequence();
		AlgorithmIdentifier alg = new AlgorithmIdentifier();
		alg.decode(r);
		byte[] data = r.readOctetString();
		if (!(alg.parameters instanceof SegmentGroup))
			throw new DriverException(280, "Unsupported key encryption " + alg.algorithm + "; PBES2 is required.");
		SegmentGroup pbes2 = (SegmentGroup) alg.parameters;
		Pbkdf2Params kdf = pbes2.pbkdf2Params;
		String prf;
		switch (kdf.prfAlgorithm.algorithm)
		{
			case "1.2.840.113549.2.7": prf = "HmacSHA1"; break;
			case "1.2.840.113549.2.8": prf = "HmacSHA224"; break;
			case "1.2.840.113549.2.9": prf = "HmacSHA256"; break;
			case "1.2.840.113549.2.10": prf = "HmacSHA384"; break;
			case "1.2.840.113549.2.11": prf = "HmacSHA512"; break;
			default: throw new DriverException(280, "Unsupported PBKDF2 function " + kdf.prfAlgorithm.algorithm + ".");
		}
		String cipher;
		int keyLength;
		switch (pbes2.encryption.algorithm)
		{
			case "2.16.840.1.101.3.4.1.2": cipher = "aes"; keyLength = 16; break;
			case "2.16.840.1.101.3.4.1.22": cipher = "aes"; keyLength = 24; break;
			case "2.16.840.1.101.3.4.1.42": cipher = "aes"; keyLength = 32; break;
			case "1.2.840.113549.3.7": cipher = "3des"; keyLength = 24; break;
			default: throw new DriverException(280, "Unsupported key cipher " + pbes2.encryption.algorithm + ".");
		}
		if (kdf.keyLength > 0)
			keyLength = kdf.keyLength;
		byte[] iv = new AsnReader(pbes2.encryption.parameterBytes).readOctetString();
		try
		{
			byte[] secret = CryptoEngine.deriveKey(prf, (password == null ? "" : password).getBytes(StandardCharsets.UTF_8),
				kdf.salt, kdf.iterationCount, keyLength);
			CryptoEngine engine = new CryptoEngine();
			engine.init(cipher, secret, iv, true, 1, 2);
			return engine.transformFinalBlock(data, 0, data.length);
		}
		catch (DriverException2 e)
		{
			throw new DriverException(280, "Could not decrypt the private key (wrong password?): " + e.getMessage());
		}
	}
}
