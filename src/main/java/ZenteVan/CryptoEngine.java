package ZenteVan;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs a cipher by name as a BlockCipher transform, on the JDK's providers, or on BouncyCastle
 * (org.bouncycastle:bcprov-jdk18on) when it is on the class path, for IDEA, Twofish, CAST5,
 * TEA, XTEA, Salsa20, OCB and the digests the JDK lacks. "aes-ccm" runs on AesCcmCipher.
 * Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 CTR. Paddings: 1 none, 2 PKCS#7, 3 zeros,
 * 4 ANSI X9.23, 5 ISO 10126. Also HMAC and PBKDF2 by name.
 */
public class CryptoEngine implements AeadTransform
{
	private static final String BC = "org.bouncycastle.jce.provider.BouncyCastleProvider";
	private static Provider extraProvider = null;

	private Cipher cipher = null;
	private BlockCipher delegate = null;
	private String name = "";
	private String jcaName = "";
	private byte[] key = null;
	private byte[] iv = null;
	private boolean decrypting = false;
	private int mode = 1;
	private int padding = 2;
	private int blockBytes = 0;
	private long total = 0;
	private byte[] held = SystemConstants.EMPTY_BYTES;

	public CryptoEngine()
	{
	}

	// ------------------------------------------------------------ providers

	/** BouncyCastle's provider when it is on the class path, else null. */
	static synchronized Provider extraProvider()
	{
		if (extraProvider == null)
		{
			try
			{
				extraProvider = (Provider) Class.forName(BC).getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return extraProvider;
	}

	public static Cipher getCipher(String transformation) throws DriverException2
	{
		try
		{
			return Cipher.getInstance(transformation);
		}
		catch (Exception e)
		{
			Provider p = extraProvider();
			try
			{
				if (p != null)
					return Cipher.getInstance(transformation, p);
			}
			catch (Exception e2)
			{
			}
			throw new DriverException2("Cipher \"" + transformation + "\" is not supported: " + e.getMessage());
		}
	}

	public static MessageDigest getDigest(String algorithm) throws DriverException2
	{
		try
		{
			return MessageDigest.getInstance(algorithm);
		}
		catch (Exception e)
		{
			Provider p = extraProvider();
			try
			{
				if (p != null)
					return MessageDigest.getInstance(algorithm, p);
			}
			catch (Exception e2)
			{
			}
			throw new DriverException2("Hash algorithm \"" + algorithm + "\" is not supported.");
		}
	}

	public static Mac getMac(String algorithm) throws DriverException2
	{
		try
		{
			return Mac.getInstance(macName(algorithm));
		}
		catch (Exception e)
		{
			Provider p = extraProvider();
			try
			{
				if (p != null)
					return Mac.getInstance(macName(algorithm), p);
			}
			catch (Exception e2)
			{
			}
			throw new DriverException2("MAC algorithm \"" + algorithm + "\" is not supported.");
		}
	}

	/** The JCA name of an HMAC given as HMACSHA512, hmac-sha256, HMACSHA3_512 and the like. */
	static String macName(String name)
	{
		String n = name.replace("-", "").replace("_", "").toUpperCase();
		if (!n.startsWith("HMAC"))
			return name;
		String h = n.substring(4);
		if (h.startsWith("SHA3"))
			return "HmacSHA3-" + h.substring(4);
		if (h.startsWith("SHA512/") || h.startsWith("SHA512"))
			return "HmacSHA" + h.substring(3);
		return "Hmac" + h;
	}

	/** The HMAC of data under key. */
	public static byte[] hmac(String algorithm, byte[] key, byte[] data) throws DriverException2
	{
		Mac mac = getMac(algorithm);
		try
		{
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, mac.getAlgorithm()));
		}
		catch (Exception e)
		{
			throw new DriverException2("Invalid MAC key: " + e.getMessage());
		}
		return mac.doFinal(data);
	}

	/** PBKDF2 (RFC 8018) of the password bytes with the given HMAC; keySize in bytes (0: the HMAC's size). */
	public static byte[] deriveKey(String algorithm, byte[] password, byte[] salt, int iterations, int keySize) throws DriverException2
	{
		Mac mac = getMac(algorithm);
		try
		{
			mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, mac.getAlgorithm()));
		}
		catch (Exception e)
		{
			throw new DriverException2("Invalid password: " + e.getMessage());
		}
		int hLen = mac.getMacLength();
		int len = keySize > 0 ? keySize : hLen;
		byte[] out = new byte[len];
		for (int block = 1, done = 0; done < len; block++)
		{
			mac.update(salt == null ? SystemConstants.EMPTY_BYTES : salt);
			mac.update(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
			byte[] u = mac.doFinal();
			byte[] t = u.clone();
			for (int i = 1; i < iterations; i++)
			{
				u = mac.doFinal(u);
				for (int j = 0; j < t.length; j++)
					t[j] ^= u[j];
			}
			int n = Math.min(hLen, len - done);
			System.arraycopy(t, 0, out, done, n);
			done += n;
		}
		return out;
	}

	// ------------------------------------------------------------ cipher

	/** The JCA algorithm of a cipher name, and whether it is a stream or AEAD cipher. */
	private static String jcaAlgorithm(String name)
	{
		String n = name.toLowerCase().replace("_", "-");
		if (n.equals("aes") || n.equals("rijndael"))
			return "AES";
		if (n.equals("des"))
			return "DES";
		if (n.equals("3des") || n.equals("tripledes") || n.equals("desede"))
			return "DESede";
		if (n.equals("rc2"))
			return "RC2";
		if (n.equals("blowfish"))
			return "Blowfish";
		if (n.equals("cast5") || n.equals("cast128") || n.equals("cast-128"))
			return "CAST5";
		if (n.equals("twofish"))
			return "Twofish";
		if (n.equals("idea"))
			return "IDEA";
		if (n.equals("tea"))
			return "TEA";
		if (n.equals("xtea"))
			return "XTEA";
		if (n.equals("rc4") || n.equals("arcfour"))
			return "ARCFOUR";
		if (n.equals("chacha20"))
			return "ChaCha20";
		if (n.equals("chacha20-poly1305"))
			return "ChaCha20-Poly1305";
		if (n.equals("salsa20"))
			return "Salsa20";
		if (n.equals("aes-gcm") || n.equals("aesgcm"))
			return "AES/GCM";
		if (n.equals("aes-ocb"))
			return "AES/OCB";
		return name;
	}

	private static boolean isStream(String jca)
	{
		return jca.equals("ARCFOUR") || jca.equals("ChaCha20") || jca.equals("Salsa20");
	}

	private static boolean isAead(String jca)
	{
		return jca.equals("AES/GCM") || jca.equals("AES/OCB") || jca.equals("ChaCha20-Poly1305");
	}

	/**
	 * Prepares the engine: the cipher name, key, IV (or nonce), direction, mode and padding.
	 * An authenticated cipher is ready after initAead.
	 */
	public void init(String algorithm, byte[] key, byte[] iv, boolean decrypting, int mode, int padding) throws DriverException2
	{
		this.name = algorithm;
		this.jcaName = jcaAlgorithm(algorithm);
		this.key = key;
		if (jcaName.equals("DESede") && key != null && key.length == 16)
			this.key = concat(key, copy(key, 0, 8));
		this.iv = iv;
		this.decrypting = decrypting;
		this.mode = mode;
		this.padding = padding;
		this.delegate = null;
		this.cipher = null;
		if (name.equalsIgnoreCase("aes-ccm") || isAead(jcaName))
			return;
		String transformation;
		if (isStream(jcaName))
			transformation = jcaName;
		else
		{
			String m;
			switch (mode)
			{
				case 2: m = "ECB"; break;
				case 3: m = "OFB"; break;
				case 4: m = "CFB"; break;
				case 5: m = "CTS"; break;
				case 6: m = "CTR"; break;
				default: m = "CBC"; break;
			}
			transformation = jcaName + "/" + m + "/NoPadding";
		}
		cipher = getCipher(transformation);
		blockBytes = cipher.getBlockSize();
		try
		{
			SecretKeySpec k = new SecretKeySpec(this.key, jcaName);
			int op = decrypting ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
			if (jcaName.equals("ChaCha20"))
				cipher.init(op, k, new ChaCha20ParameterSpec(iv, 0));
			else if (isStream(jcaName) && iv != null && iv.length > 0 && !jcaName.equals("ARCFOUR"))
				cipher.init(op, k, new IvParameterSpec(iv));
			else if (isStream(jcaName) || mode == 2)
				cipher.init(op, k);
			else
				cipher.init(op, k, new IvParameterSpec(fit(iv, blockBytes)));
		}
		catch (Exception e)
		{
			throw new DriverException2("Could not initialize " + algorithm + ": " + e.getMessage());
		}
		reset();
	}

	/** Starts an authenticated cipher: its nonce, tag length in bytes and associated data. */
	public void initAead(byte[] nonce, int tagLength, byte[] aad) throws DriverException2
	{
		if (name.equalsIgnoreCase("aes-ccm"))
		{
			AesCcmCipher ccm = new AesCcmCipher();
			ccm.setKey(key);
			ccm.setNonce(nonce);
			ccm.setTagLength(tagLength * 8);
			ccm.associatedData = (aad == null) ? SystemConstants.EMPTY_BYTES : aad;
			delegate = decrypting ? ccm.createEncryptorWithTag(key, null, nonce, ccm.associatedData) : ccm.createEncryptor(key, null, nonce);
			return;
		}
		String transformation = jcaName.equals("ChaCha20-Poly1305") ? jcaName : jcaName + "/NoPadding";
		cipher = getCipher(transformation);
		try
		{
			SecretKeySpec k = new SecretKeySpec(key, jcaName.startsWith("AES") ? "AES" : "ChaCha20");
			int op = decrypting ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
			if (jcaName.equals("ChaCha20-Poly1305"))
				cipher.init(op, k, new IvParameterSpec(nonce));
			else
				cipher.init(op, k, new GCMParameterSpec(tagLength * 8, nonce));
			if (aad != null && aad.length > 0)
				cipher.updateAAD(aad);
		}
		catch (Exception e)
		{
			throw new DriverException2("Could not initialize " + name + ": " + e.getMessage());
		}
		blockBytes = 0;
		padding = 1;
		reset();
	}

	/** A ready authenticated cipher (aes-gcm, aes-ocb, chacha20-poly1305, aes-ccm). */
	static CryptoEngine aead(String algorithm, byte[] key, byte[] nonce, int tagLength, boolean decrypting, byte[] aad) throws DriverException2
	{
		if (nonce == null || nonce.length == 0)
			throw new DriverException2("A nonce is required.");
		CryptoEngine engine = new CryptoEngine();
		engine.init(algorithm, key, null, decrypting, 1, 1);
		engine.initAead(nonce, tagLength, aad);
		return engine;
	}

	private static byte[] fit(byte[] iv, int size)
	{
		byte[] b = new byte[size];
		if (iv != null)
			System.arraycopy(iv, 0, b, 0, Math.min(size, iv.length));
		return b;
	}

	private void reset()
	{
		total = 0;
		held = SystemConstants.EMPTY_BYTES;
	}

	private boolean padded()
	{
		return blockBytes > 1 && padding != 1 && (mode == 1 || mode == 2);
	}

	private void check() throws DriverException2
	{
		if (cipher == null && delegate == null)
			throw new DriverException2("The cipher is not initialized.");
	}

	@Override
	public int getInputBlockSize()
	{
		return delegate != null ? delegate.getInputBlockSize() : Math.max(1, blockBytes);
	}

	@Override
	public int getOutputBlockSize()
	{
		return delegate != null ? delegate.getOutputBlockSize() : Math.max(1, blockBytes);
	}

	@Override
	public boolean canTransformMultipleBlocks()
	{
		return true;
	}

	@Override
	public int transformBlock(byte[] input, int inputOff, int len, byte[] output, int outputOff) throws DriverException2
	{
		check();
		if (delegate != null)
			return delegate.transformBlock(input, inputOff, len, output, outputOff);
		total += len;
		byte[] out = cipher.update(input, inputOff, len);
		if (out == null)
			out = SystemConstants.EMPTY_BYTES;
		if (decrypting && padded() && padding != 3)
		{
			// hold the last block back: it carries the padding
			byte[] all = concat(held, out);
			int keep = Math.min(all.length, blockBytes);
			held = copy(all, all.length - keep, all.length);
			out = copy(all, 0, all.length - keep);
		}
		System.arraycopy(out, 0, output, outputOff, out.length);
		return out.length;
	}

	@Override
	public byte[] transformFinalBlock(byte[] input, int inputOff, int len) throws DriverException2
	{
		check();
		if (delegate != null)
			return delegate.transformFinalBlock(input, inputOff, len);
		byte[] in = copy(input, inputOff, inputOff + len);
		total += len;
		try
		{
			int rest = padded() ? (int) (total % blockBytes) : 0;
			if (!decrypting && padded() && (padding != 3 || rest != 0))
				in = concat(in, pad(blockBytes - rest));
			byte[] out = concat(held, cipher.doFinal(in));
			if (decrypting && padded() && padding != 3)
				out = unpad(out);
			reset();
			return out;
		}
		catch (DriverException2 e)
		{
			reset();
			throw e;
		}
		catch (Exception e)
		{
			reset();
			throw new DriverException2("Could not " + (decrypting ? "decrypt" : "encrypt") + ": " + e.getMessage());
		}
	}

	/** Transforms the last data and, if reset, makes the engine ready for new data. */
	public byte[] doFinal(byte[] data, int offset, int length, boolean reset) throws DriverException2
	{
		byte[] out = transformFinalBlock(data, offset, length);
		if (!reset)
			cipher = null;
		return out;
	}

	private byte[] pad(int n)
	{
		byte[] p = new byte[n];
		if (padding == 2)
			java.util.Arrays.fill(p, (byte) n);
		else if (padding == 5)
			KeyUtils.fillRandom(p, 0, n - 1);
		p[n - 1] = (byte) n;
		if (padding == 3)
			p[n - 1] = 0;
		return p;
	}

	private byte[] unpad(byte[] data) throws DriverException2
	{
		if (data.length == 0)
			return data;
		int n = data[data.length - 1] & 0xFF;
		if (n == 0 || n > blockBytes || n > data.length)
			throw new DriverException2("Padding is invalid and cannot be removed.");
		for (int i = data.length - n; i < data.length - 1; i++)
		{
			if ((padding == 2 && (data[i] & 0xFF) != n) || (padding == 4 && data[i] != 0))
				throw new DriverException2("Padding is invalid and cannot be removed.");
		}
		return copy(data, 0, data.length - n);
	}

	static byte[] concat(byte[] a, byte[] b)
	{
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static byte[] copy(byte[] a, int from, int to)
	{
		byte[] r = new byte[to - from];
		System.arraycopy(a, from, r, 0, r.length);
		return r;
	}
}
