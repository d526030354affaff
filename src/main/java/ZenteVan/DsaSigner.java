/*
 * Signs and verifies DSA signatures over hashes the caller has already computed. setParameters
 * must run first to load p, q, g and at least one of the keys; sign also needs x, and verify uses
 * y. Each hash is truncated to the bit length of q. A signature is either r and s concatenated
 * (format 0) or a DER SEQUENCE of two INTEGERs (format 1). verify detects which form it was given
 * rather than reading signatureFormat.
 */
package ZenteVan;

import java.math.BigInteger;

public class DsaSigner extends AbstractBaseNode
{
	private int state;
	private AbstractHasher digest;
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
		this.digest = new Sha1Digest();
		this.prime = null;
		this.subgroupOrder = null;
		this.generator = null;
		this.publicKey = null;
		this.privateKey = null;
		this.unusedValue = null;
		this.signatureFormat = 0;
		// Accepted sizes are described by KeySpec2(512, 4096, 64). keySize starts at 1024, and
		// setParameters replaces it with the bit length of p.
		this.legalKeySizes = new KeySpec2[] { new KeySpec2(512, 4096, 64) };
		this.keySize = 1024;
	}
	
	public void setSignatureFormat(final int signatureFormat) {
		this.signatureFormat = signatureFormat;
	}
	
	public byte[] sign(final byte[] rgbHash) throws DriverException2 {
		if (rgbHash == null) {
			throw new NullParameterException("rgbHash");
		}
		if (this.generator == null) {
			throw new DriverException2("DSA parameters not set.");
		}
		if (this.privateKey == null) {
			throw new DriverException2("Cannot sign without a private key.");
		}
		// Byte length of q; for example, a 160-bit q gives 20. The nonce is drawn from this many
		// random bytes, and r and s must each encode to exactly this length.
		final int qLength = this.subgroupOrder.bitLength() / 8;
		// retry with a fresh nonce until it is in range and both r and s fill exactly qLength bytes
		while (true) {
			final BigInteger nonce = new BigInteger(1, KeyUtils.randomBytes(qLength));
			if (!nonce.equals(BigInteger.ZERO) && nonce.compareTo(this.subgroupOrder) < 0) {
				final BigInteger hash = this.hashToInteger(rgbHash);
				final BigInteger r = this.generator.modPow(nonce, this.prime).mod(this.subgroupOrder);
				// s = k^-1 * (H + x*r) mod q, where H is the hash truncated to the bit length of
				// q.
				final BigInteger s = nonce.modInverse(this.subgroupOrder).multiply(hash.add(this.privateKey.multiply(r))).mod(this.subgroupOrder);
				final byte[] rBytes = KeyUtils.toUnsignedBytes(r);
				final byte[] sBytes = KeyUtils.toUnsignedBytes(s);
				if (rBytes.length == qLength && sBytes.length == qLength) {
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
	
	/**
	 * Rejects a missing p, q or g, a p or q whose BigInteger.intValue() is zero, or a set with
	 * neither y nor x. Only the keys supplied are replaced, so a key loaded earlier stays when the
	 * new set omits it.
	 */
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
	
	/**
	 * Only checks that the hash name is one of the accepted names or OIDs; a null name is
	 * rejected. The name does not change how the hash bytes are used.
	 */
	public byte[] sign(final byte[] rgbHash, final String hashAlgorithm) throws DriverException2 {
		if (rgbHash == null) {
			throw new NullParameterException("rgbHash");
		}
		if (hashAlgorithm != null && (hashAlgorithm.equals("SHA1") || hashAlgorithm.equals("1.3.14.3.2.26") || hashAlgorithm.equals("SHA256") || hashAlgorithm.equals("2.16.840.1.101.3.4.2.1") || hashAlgorithm.equals("SHA384") || hashAlgorithm.equals("2.16.840.1.101.3.4.2.2") || hashAlgorithm.equals("SHA512") || hashAlgorithm.equals("2.16.840.1.101.3.4.2.3") || hashAlgorithm.equals("SHA224") || hashAlgorithm.equals("2.16.840.1.101.3.4.2.4") || hashAlgorithm.equals("RIPEMD160"))) {
			return this.sign(rgbHash);
		}
		throw new DriverException2("DSA signatures require SHA1, SHA256, SHA384, SHA512, SHA224, or RIPEMD160.");
	}
	
	public boolean verify(final byte[] rgbHash, final String hashAlgorithm, final byte[] rgbSignature) throws DriverException2 {
		if (rgbHash == null) {
			throw new NullParameterException("rgbHash");
		}
		if (hashAlgorithm != null && (hashAlgorithm.equals("SHA1") || hashAlgorithm.equals("1.3.14.3.2.26") || hashAlgorithm.equals("SHA256") || hashAlgorithm.equals("2.16.840.1.101.3.4.2.1") || hashAlgorithm.equals("SHA384") || hashAlgorithm.equals("2.16.840.1.101.3.4.2.2") || hashAlgorithm.equals("SHA512") || hashAlgorithm.equals("2.16.840.1.101.3.4.2.3") || hashAlgorithm.equals("SHA224") || hashAlgorithm.equals("2.16.840.1.101.3.4.2.4") || hashAlgorithm.equals("RIPEMD160"))) {
			return this.verify(rgbHash, rgbSignature);
		}
		throw new DriverException2("DSA signatures require SHA1, SHA256, SHA384, SHA512, SHA224, or RIPEMD160.");
	}
	
	/**
	 * Accepts either a DER SEQUENCE or raw r||s. Raw input is split in half, so 40 bytes give a
	 * 20-byte r and a 20-byte s. An empty array returns false.
	 */
	public boolean verify(final byte[] rgbHash, final byte[] rgbSignature) throws DriverException2 {
		if (rgbHash == null) {
			throw new NullParameterException("rgbHash");
		}
		if (rgbSignature == null) {
			throw new NullParameterException("rgbSignature");
		}
		if (this.generator == null) {
			throw new DriverException2("DSA parameters not set.");
		}
		byte[] rBytes = null;
		byte[] sBytes = null;
		if (isDerSequence(rgbSignature)) {
			// SEQUENCE { INTEGER r, INTEGER s }
			int sequenceLength = rgbSignature[1];
			// Byte 1 holds the SEQUENCE length and byte 3 the length of r, and r starts at byte 4.
			// The length byte of s follows the INTEGER tag that comes right after r.
			final byte[] derR = new byte[rgbSignature[3]];
			System.arraycopy(rgbSignature, 4, derR, 0, derR.length);
			final int sLengthAt = 4 + (derR.length + 1);
			final int sStart = sLengthAt + 1;
			final int sLength = rgbSignature[sLengthAt];
			if (sLength <= 0) {
				return false;
			}
			final byte[] derS = new byte[sLength];
			System.arraycopy(rgbSignature, sStart, derS, 0, derS.length);
			// The SEQUENCE length must equal both contents plus two tag bytes and two length
			// bytes; for 20-byte r and s that is 44.
			if (sequenceLength != derS.length + derR.length + 4) {
				return false;
			}
			rBytes = derR;
			sBytes = derS;
		}
		else {
			rBytes = new byte[rgbSignature.length / 2];
			System.arraycopy(rgbSignature, 0, rBytes, 0, rBytes.length);
			final int sLength = rgbSignature.length - rBytes.length;
			if (sLength <= 0) {
				return false;
			}
			sBytes = new byte[sLength];
			System.arraycopy(rgbSignature, rBytes.length, sBytes, 0, sLength);
		}
		final BigInteger r = new BigInteger(1, rBytes);
		final BigInteger s = new BigInteger(1, sBytes);
		if (BigInteger.ZERO.compareTo(r) >= 0 || this.subgroupOrder.compareTo(r) <= 0) {
			return false;
		}
		if (BigInteger.ZERO.compareTo(s) >= 0 || this.subgroupOrder.compareTo(s) <= 0) {
			return false;
		}
		// With w = s^-1 mod q, u1 = H*w and u2 = r*w. The signature holds when (g^u1 * y^u2 mod p)
		// mod q equals r.
		final BigInteger u1 = this.hashToInteger(rgbHash).multiply(s.modInverse(this.subgroupOrder)).mod(this.subgroupOrder);
		final BigInteger u2 = r.multiply(s.modInverse(this.subgroupOrder)).mod(this.subgroupOrder);
		return this.generator.modPow(u1, this.prime).multiply(this.publicKey.modPow(u2, this.prime)).mod(this.prime).mod(this.subgroupOrder).equals(r);
	}
	
	/**
	 * Clears all key parameters and installs a fresh SHA-1 digest; signatureFormat and keySize
	 * keep their current values.
	 */
	public void reset() {
		this.state = 0;
		this.digest = new Sha1Digest();
		this.prime = null;
		this.subgroupOrder = null;
		this.generator = null;
		this.publicKey = null;
		this.privateKey = null;
		this.unusedValue = null;
	}
	
	/**
	 * Keeps the leftmost bits of the hash, up to the bit length of q. For example, a 32-byte
	 * SHA-256 hash with a 160-bit q is shifted right by 256 - 160 = 96 bits, while a 20-byte hash
	 * is used as is.
	 */
	private BigInteger hashToInteger(final byte[] hashBytes) {
		final BigInteger hash = new BigInteger(1, hashBytes);
		final int excess = hashBytes.length * 8 - this.subgroupOrder.bitLength();
		return excess > 0 ? hash.shiftRight(excess) : hash;
	}
	
	/**
	 * Checks structure only. It requires tag 48 at byte 0, a SEQUENCE length that fits the array,
	 * tag 2 at byte 2, a second tag 2 right after r, and the last byte of s inside the array. With
	 * 20-byte r and s, the s tag sits at index 24 and s ends at index 45 of a 46-byte array.
	 */
	private static boolean isDerSequence(final byte[] signature) {
		if (signature == null || signature.length < 6) {
			return false;
		}
		int start = 0;
		if (signature[start] != 48) {
			return false;
		}
		if (start + 1 + (signature[start + 1] & 0xFF) > signature.length) {
			return false;
		}
		if (signature[start + 2] != 2) {
			return false;
		}
		final int sTagAt = start + 3 + (signature[start + 3] & 0xFF) + 1;
		if (sTagAt >= signature.length) {
			return false;
		}
		if (signature[sTagAt] != 2) {
			return false;
		}
		if (sTagAt + 1 + (signature[sTagAt + 1] & 0xFF) >= signature.length) {
			return false;
		}
		return true;
	}
	
	static {
		TWO = BigInteger.valueOf(2L);
		MAX_R = DsaSigner.TWO.pow(160);
	}
}
