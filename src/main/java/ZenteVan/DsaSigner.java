package ZenteVan;

import java.math.BigInteger;

public class DsaSigner extends AbstractBaseNode
{
	private int state;
	private AbstractHasher random;
	private BigInteger prime;
	private BigInteger subgroupOrder;
	private BigInteger generator;
	private BigInteger publicKey;
	private BigInteger privateKey;
	private BigInteger unusedValue;
	private int signatureFormat;
	private static final BigInteger TWO;
	private static final BigInteger MAX_R;
	
	public DsaSigner() {
		this.state = 0;
		this.random = new Sha1Digest();
		this.prime = null;
		this.subgroupOrder = null;
		this.generator = null;
		this.publicKey = null;
		this.privateKey = null;
		this.unusedValue = null;
		this.signatureFormat = 0;
		this.legalKeySizes = new KeySpec2[] { new KeySpec2(512, 4096, 64) };
		this.keySize = 1024;
	}
	
	public void setSignatureFormat(final int signatureFormat) {
		this.signatureFormat = signatureFormat;
	}
	
	public byte[] sign(final byte[] array) throws DriverException2 {
		if (array == null) {
			throw new NullParameterException("rgbHash");
		}
		if (this.generator == null) {
			throw new DriverException2("DSA parameters not set.");
		}
		if (this.privateKey == null) {
			throw new DriverException2("Cannot sign without a private key.");
		}
		final int n = this.subgroupOrder.bitLength() / 8;
		// retry with a fresh nonce until it is in range and both r and s fill exactly n bytes
		while (true) {
			final BigInteger nonce = new BigInteger(1, KeyUtils.randomBytes(n));
			if (!nonce.equals(BigInteger.ZERO) && nonce.compareTo(this.subgroupOrder) < 0) {
				final BigInteger hash = this.hashToInteger(array);
				final BigInteger r = this.generator.modPow(nonce, this.prime).mod(this.subgroupOrder);
				final BigInteger s = nonce.modInverse(this.subgroupOrder).multiply(hash.add(this.privateKey.multiply(r))).mod(this.subgroupOrder);
				final byte[] rBytes = KeyUtils.toUnsignedBytes(r);
				final byte[] sBytes = KeyUtils.toUnsignedBytes(s);
				if (rBytes.length == n && sBytes.length == n) {
					byte[] rgbSignature;
					if (this.signatureFormat == 0) {
						rgbSignature = new byte[rBytes.length + sBytes.length];
						System.arraycopy(rBytes, 0, rgbSignature, 0, rBytes.length);
						System.arraycopy(sBytes, 0, rgbSignature, rBytes.length, sBytes.length);
					}
					else {
						if (this.signatureFormat != 1) {
							throw new DriverException2("Unknown signature format");
						}
						rgbSignature = KeyUtils.encodeDerSignature(rBytes, sBytes);
					}
					return rgbSignature;
				}
			}
		}
	}
	
	public void setParameters(final DsaParameters parameters) throws DriverException2 {
		if (parameters.p == null || new BigInteger(1, parameters.p).intValue() == 0 || parameters.q == null || new BigInteger(1, parameters.q).intValue() == 0 || parameters.g == null || (parameters.y == null && parameters.x == null)) {
			throw new DriverException2("Specified DSA parameters are invalid.");
		}
		this.keySize = new BigInteger(1, parameters.p).bitLength();
		this.prime = new BigInteger(1, parameters.p);
		this.subgroupOrder = new BigInteger(1, parameters.q);
		this.generator = new BigInteger(1, parameters.g);
		if (parameters.y != null) {
			this.publicKey = new BigInteger(1, parameters.y);
		}
		if (parameters.x != null) {
			this.privateKey = new BigInteger(1, parameters.x);
		}
	}
	
	public byte[] sign(final byte[] array, final String s) throws DriverException2 {
		if (array == null) {
			throw new NullParameterException("rgbHash");
		}
		if (s != null && (s.equals("SHA1") || s.equals("1.3.14.3.2.26") || s.equals("SHA256") || s.equals("2.16.840.1.101.3.4.2.1") || s.equals("SHA384") || s.equals("2.16.840.1.101.3.4.2.2") || s.equals("SHA512") || s.equals("2.16.840.1.101.3.4.2.3") || s.equals("SHA224") || s.equals("2.16.840.1.101.3.4.2.4") || s.equals("RIPEMD160"))) {
			return this.sign(array);
		}
		throw new DriverException2("DSA signatures require SHA1, SHA256, SHA384, SHA512, SHA224, or RIPEMD160.");
	}
	
	public boolean verify(final byte[] array, final String s, final byte[] array2) throws DriverException2 {
		if (array == null) {
			throw new NullParameterException("rgbHash");
		}
		if (s != null && (s.equals("SHA1") || s.equals("1.3.14.3.2.26") || s.equals("SHA256") || s.equals("2.16.840.1.101.3.4.2.1") || s.equals("SHA384") || s.equals("2.16.840.1.101.3.4.2.2") || s.equals("SHA512") || s.equals("2.16.840.1.101.3.4.2.3") || s.equals("SHA224") || s.equals("2.16.840.1.101.3.4.2.4") || s.equals("RIPEMD160"))) {
			return this.verify(array, array2);
		}
		throw new DriverException2("DSA signatures require SHA1, SHA256, SHA384, SHA512, SHA224, or RIPEMD160.");
	}
	
	public boolean verify(final byte[] array, final byte[] array2) throws DriverException2 {
		if (array == null) {
			throw new NullParameterException("rgbHash");
		}
		if (array2 == null) {
			throw new NullParameterException("rgbSignature");
		}
		if (this.generator == null) {
			throw new DriverException2("DSA parameters not set.");
		}
		byte[] array6 = null;
		byte[] array7 = null;
		if (isDerSequence(array2)) {
			// SEQUENCE { INTEGER r, INTEGER s }
			int n = array2[1];
			final byte[] array5 = new byte[array2[3]];
			System.arraycopy(array2, 4, array5, 0, array5.length);
			final int n2 = 4 + (array5.length + 1);
			final int n3 = n2 + 1;
			final int n4 = array2[n2];
			if (n4 <= 0) {
				return false;
			}
			final byte[] array8 = new byte[n4];
			System.arraycopy(array2, n3, array8, 0, array8.length);
			if (n != array8.length + array5.length + 4) {
				return false;
			}
			array6 = array5;
			array7 = array8;
		}
		else {
			array6 = new byte[array2.length / 2];
			System.arraycopy(array2, 0, array6, 0, array6.length);
			final int n = array2.length - array6.length;
			if (n <= 0) {
				return false;
			}
			array7 = new byte[n];
			System.arraycopy(array2, array6.length, array7, 0, n);
		}
		final BigInteger bigInteger = new BigInteger(1, array6);
		final BigInteger bigInteger2 = new BigInteger(1, array7);
		if (BigInteger.ZERO.compareTo(bigInteger) >= 0 || this.subgroupOrder.compareTo(bigInteger) <= 0) {
			return false;
		}
		if (BigInteger.ZERO.compareTo(bigInteger2) >= 0 || this.subgroupOrder.compareTo(bigInteger2) <= 0) {
			return false;
		}
		final BigInteger mod = this.hashToInteger(array).multiply(bigInteger2.modInverse(this.subgroupOrder)).mod(this.subgroupOrder);
		final BigInteger mod2 = bigInteger.multiply(bigInteger2.modInverse(this.subgroupOrder)).mod(this.subgroupOrder);
		return this.generator.modPow(mod, this.prime).multiply(this.publicKey.modPow(mod2, this.prime)).mod(this.prime).mod(this.subgroupOrder).equals(bigInteger);
	}
	
	public void reset() {
		this.state = 0;
		this.random = new Sha1Digest();
		this.prime = null;
		this.subgroupOrder = null;
		this.generator = null;
		this.publicKey = null;
		this.privateKey = null;
		this.unusedValue = null;
	}
	
	private BigInteger hashToInteger(final byte[] array) {
		final BigInteger hash = new BigInteger(1, array);
		final int excess = array.length * 8 - this.subgroupOrder.bitLength();
		return excess > 0 ? hash.shiftRight(excess) : hash;
	}
	
	private static boolean isDerSequence(final byte[] array) {
		if (array == null || array.length < 6) {
			return false;
		}
		int n = 0;
		if (array[n] != 48) {
			return false;
		}
		if (n + 1 + (array[n + 1] & 0xFF) > array.length) {
			return false;
		}
		if (array[n + 2] != 2) {
			return false;
		}
		final int n2 = n + 3 + (array[n + 3] & 0xFF) + 1;
		if (n2 >= array.length) {
			return false;
		}
		if (array[n2] != 2) {
			return false;
		}
		if (n2 + 1 + (array[n2 + 1] & 0xFF) >= array.length) {
			return false;
		}
		return true;
	}
	
	static {
		TWO = BigInteger.valueOf(2L);
		MAX_R = DsaSigner.TWO.pow(160);
	}
}
