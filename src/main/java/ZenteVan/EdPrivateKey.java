/*
 * Holds an Edwards-curve private key: the seed, the matching public key bytes and the curve. It
 * builds its encoded form on request.
 */
package ZenteVan;

import java.security.PrivateKey;

class EdPrivateKey implements PrivateKey
{
	private byte[] seed;
	private byte[] publicKeyBytes;
	private String algorithmName;
	private EdCurve curve;
	
	public EdPrivateKey(final byte[] seed, final byte[] array, final String algorithmName, final EdCurve curve) {
		this.curve = curve;
		this.seed = seed;
		this.publicKeyBytes = array;
		this.algorithmName = algorithmName;
	}
	
	/**
	 * Counts bits in the seed, so a 32-byte seed reports 256 and a null seed reports 0.
	 */
	public int bitLength() {
		return (this.seed == null) ? 0 : (this.seed.length * 8);
	}
	
	/**
	 * The algorithm identifier is looked up from the curve name, not taken from algorithmName.
	 */
	@Override
	public byte[] getEncoded() {
		final PrivateKeyInfoEncoder info = new PrivateKeyInfoEncoder();
		info.algorithm = EdAlgorithms.forCurve(this.curve.getName());
		info.privateKey = this.seed;
		info.publicKey = this.publicKeyBytes;
		return info.encode();
	}
	
	public byte[] getSeed() {
		return this.seed;
	}
	
	public EdCurve getCurve() {
		return this.curve;
	}
	
	@Override
	public String getAlgorithm() {
		return "EdDSA";
	}
	
	@Override
	public String getFormat() {
		return "";
	}
}
