package ZenteVan;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * Engine of PemEncryptor: re-encodes a private key (PEM, or base64 PKCS#8) as PEM, or DER in
 * base64. Unencrypted, as PKCS#8 or in the traditional form of its algorithm (PKCS#1 for RSA, SEC1
 * for EC). Encrypted, as a PKCS#8 EncryptedPrivateKeyInfo (PBES2: PBKDF2 with HMAC-SHA256 and the
 * iteration count, salt and cipher given), or in OpenSSL's traditional encrypted PEM (DEK-Info).
 * The key comes from the password unless an encryption key (hex) is given; salt and IV are
 * random unless given. Ciphers: 3DES, AES128, AES192, AES256.
 */
class KeyEncoder
{
	/** Set while the owner assigns the default values */
	public boolean configuring = false;

	private final LogListener events;
	private boolean pkcs8Encryption = false;
	private boolean useEncryption = false;
	private byte[] initializationVector = SystemConstants.EMPTY_BYTES;
	private boolean pkcs8Format = false;
	private String encryptionCipher = "3DES";
	private int iterationCount = 1;
	private String password = "";
	private byte[] salt = SystemConstants.EMPTY_BYTES;
	private String encryptionKey = "";
	private String outputFormat = "PEM";
	private String signingAlgorithm = "SHA256";
	private boolean useSigning = false;
	private boolean useCompression = false;

	public KeyEncoder(LogListener events, Object owner)
	{
		this.events = events;
	}

	public void setPkcs8Encryption(boolean value)
	{
		pkcs8Encryption = value;
	}

	public void setUseEncryption(boolean value)
	{
		useEncryption = value;
	}

	public void setInitializationVector(byte[] value)
	{
		initializationVector = (value == null) ? SystemConstants.EMPTY_BYTES : value.clone();
	}

	public void setPkcs8Format(boolean value)
	{
		pkcs8Format = value;
	}

	public void setEncryptionCipher(String value)
	{
		encryptionCipher = (value == null) ? "" : value.trim().toUpperCase();
	}

	public void setIterationCount(int value)
	{
		if (value < 1)
			throw new DriverException(201, "Invalid value for IterationCount: " + value + ".");
		iterationCount = value;
	}

	public void setPassword(String value)
	{
		password = (value == null) ? "" : value;
	}

	public void setSalt(byte[] value)
	{
		salt = (value == null) ? SystemConstants.EMPTY_BYTES : value.clone();
	}

	public void setEncryptionKey(String value)
	{
		encryptionKey = (value == null) ? "" : value.trim();
	}

	public void setOutputFormat(String value)
	{
		outputFormat = (value == null) ? "PEM" : value.trim().toUpperCase();
	}

	public void setSigningAlgorithm(String value)
	{
		signingAlgorithm = (value == null) ? "" : value;
	}

	public void setUseSigning(boolean value)
	{
		useSigning = value;
	}

	public void setUseCompression(boolean value)
	{
		useCompression = value;
	}

	/** The key in the chosen encoding. */
	public String encrypt(String key)
	{
		if (useSigning || useCompression)
			throw new DriverException(280, "A key is not signed (" + signingAlgorithm + ") or compressed; turn UseSigning and UseCompression off.");
		PrivateKeyData data = new PrivateKeyData();
		data.password = password;
		String text = key.contains("-----BEGIN") ? key
			: ArrayUtils.bytesToString(ArrayUtils.toPem(java.util.Base64.getMimeDecoder().decode(key.trim()), "PRIVATE KEY"));
		PemKeyReader.readInto(data, text);
		byte[] pkcs8 = data.privateKey.getEncoded();
		String label;
		byte[] der;
		String[] headers = null;
		if (useEncryption && pkcs8Encryption)
		{
			label = "ENCRYPTED PRIVATE KEY";
			der = encryptPkcs8(pkcs8);
		}
		else
		{
			label = "PRIVATE KEY";
			der = pkcs8;
			if (!pkcs8Format && data.privateKey instanceof RSAPrivateCrtKey)
			{
				label = "RSA PRIVATE KEY";
				der = pkcs1((RSAPrivateCrtKey) data.privateKey);
			}
			else if (!pkcs8Format && data.algorithm.equals("EC"))
			{
				label = "EC PRIVATE KEY";
				AsnReader r = new AsnReader(pkcs8);
				r.beginSequence();
				r.readInt();
				r.readRawElement();
				der = r.readOctetString();
			}
			if (useEncryption)
			{
				byte[] iv = initializationVector.length > 0 ? initializationVector : KeyUtils.randomBytes(cipherIvLength());
				headers = new String[] { "Proc-Type: 4,ENCRYPTED", "DEK-Info: " + dekName() + "," + HexUtil.toHex(iv).toUpperCase() };
				byte[] secret = encryptionKey.length() > 0 ? fromHex(encryptionKey) : bytesToKey(password, iv, cipherKeyLength());
				der = seal(der, secret, iv);
			}
		}
		if (events != null)
			events.logEvent(3, "Encoded the " + data.algorithm + " key as " + label + ".");
		if (outputFormat.equals("DER"))
		{
			if (headers != null && initializationVector.length == 0)
				throw new DriverException(201, "A traditional encrypted key in DER does not carry its IV; set InitializationVector, turn Pkcs8Encryption on, or use PEM.");
			return ArrayUtils.toBase64(der);
		}
		if (!outputFormat.equals("PEM"))
			throw new DriverException(201, "Invalid value for OutputFormat: " + outputFormat + ".");
		String pem = ArrayUtils.bytesToString(ArrayUtils.toPem(der, label));
		if (headers == null)
			return pem;
		int body = pem.indexOf("\r\n") + 2;
		return pem.substring(0, body) + headers[0] + "\r\n" + headers[1] + "\r\n\r\n" + pem.substring(body);
	}

	private String cipherOid()
	{
		switch (encryptionCipher)
		{
			case "3DES": return "1.2.840.113549.3.7";
			case "AES128": case "AES": return "2.16.840.1.101.3.4.1.2";
			case "AES192": return "2.16.840.1.101.3.4.1.22";
			case "AES256": return "2.16.840.1.101.3.4.1.42";
			default: throw new DriverException(201, "Unsupported key cipher: " + encryptionCipher + ".");
		}
	}

	private String dekName()
	{
		cipherOid();
		return encryptionCipher.equals("3DES") ? "DES-EDE3-CBC" : "AES-" + (cipherKeyLength() * 8) + "-CBC";
	}

	private int cipherKeyLength()
	{
		switch (cipherOid())
		{
			case "2.16.840.1.101.3.4.1.2": return 16;
			case "2.16.840.1.101.3.4.1.22": return 24;
			case "2.16.840.1.101.3.4.1.42": return 32;
			default: return 24;
		}
	}

	private int cipherIvLength()
	{
		return encryptionCipher.equals("3DES") ? 8 : 16;
	}

	private byte[] seal(byte[] plain, byte[] secret, byte[] iv)
	{
		try
		{
			CryptoEngine engine = new CryptoEngine();
			engine.init(encryptionCipher.equals("3DES") ? "3des" : "aes", secret, iv, false, 1, 2);
			return engine.transformFinalBlock(plain, 0, plain.length);
		}
		catch (DriverException2 e)
		{
			throw new DriverException(280, "Could not encrypt the key: " + e.getMessage());
		}
	}

	/** A PKCS#8 EncryptedPrivateKeyInfo with PBES2. */
	private byte[] encryptPkcs8(byte[] pkcs8)
	{
		SegmentGroup pbes2 = new SegmentGroup();
		pbes2.algorithm.algorithm = "1.2.840.113549.1.5.12";
		pbes2.pbkdf2Params.salt = salt.length > 0 ? salt : KeyUtils.randomBytes(16);
		pbes2.pbkdf2Params.iterationCount = iterationCount;
		pbes2.pbkdf2Params.prfAlgorithm.algorithm = "1.2.840.113549.2.9";
		pbes2.pbkdf2Params.prfAlgorithm.parameterBytes = SystemConstants.EMPTY_BYTES;
		byte[] iv = initializationVector.length > 0 ? initializationVector : KeyUtils.randomBytes(cipherIvLength());
		pbes2.encryption.algorithm = cipherOid();
		pbes2.encryption.parameterBytes = AsnBuilder.encode(4, iv);
		byte[] secret;
		try
		{
			secret = encryptionKey.length() > 0 ? fromHex(encryptionKey)
				: CryptoEngine.deriveKey("HmacSHA256", password.getBytes(StandardCharsets.UTF_8), pbes2.pbkdf2Params.salt, iterationCount, cipherKeyLength());
		}
		catch (DriverException2 e)
		{
			throw new DriverException(280, e.getMessage());
		}
		AlgorithmIdentifier alg = new AlgorithmIdentifier();
		alg.algorithm = "1.2.840.113549.1.5.13";
		alg.parameters = pbes2;
		AsnBuilder b = new AsnBuilder();
		b.beginSequence();
		alg.encode(b);
		b.writeOctetString(seal(pkcs8, secret, iv));
		b.endSequence();
		return b.getEncoded();
	}

	/** PKCS#1 RSAPrivateKey. */
	private static byte[] pkcs1(RSAPrivateCrtKey k)
	{
		AsnBuilder b = new AsnBuilder();
		b.beginSequence();
		b.writeInteger(0);
		for (java.math.BigInteger v : new java.math.BigInteger[] { k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
			k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient() })
			b.writePrimitive(2, v.toByteArray());
		b.endSequence();
		return b.getEncoded();
	}

	/** OpenSSL's EVP_BytesToKey with MD5, one round, the first 8 bytes of the IV as salt. */
	private static byte[] bytesToKey(String password, byte[] iv, int length)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] pass = password.getBytes(StandardCharsets.UTF_8);
			byte[] out = new byte[length];
			byte[] last = SystemConstants.EMPTY_BYTES;
			for (int done = 0; done < length;)
			{
				md5.update(last);
				md5.update(pass);
				md5.update(iv, 0, 8);
				last = md5.digest();
				int n = Math.min(last.length, length - done);
				System.arraycopy(last, 0, out, done, n);
				done += n;
			}
			return out;
		}
		catch (Exception e)
		{
			throw new DriverException(280, "MD5 is not available: " + e.getMessage());
		}
	}

	private static byte[] fromHex(String hex)
	{
		if (hex.length() % 2 != 0)
			throw new DriverException(201, "Invalid value for EncryptionKey: not hexadecimal.");
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
		{
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new DriverException(201, "Invalid value for EncryptionKey: not hexadecimal.");
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}
