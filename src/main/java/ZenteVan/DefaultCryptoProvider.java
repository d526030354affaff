/*
 * Maps algorithm names to new implementations for signatures, hashes, keyed hashes, random
 * generators and ciphers. The constructor fills five lists once, and the getters return them as
 * the advertised names. Each factory method normalises the requested name, matches it against its
 * own accepted spellings and returns a new instance, or throws DriverException2 quoting the
 * request. The lists and the factory branches are kept separately, so adding a name to one does
 * not add it to the other.
 */
package ZenteVan;

import java.util.List;
import java.util.Vector;

class DefaultCryptoProvider extends CryptoProvider {
	/**
	 * The getters hand out these lists themselves, so a caller that modifies a returned list
	 * changes what this provider reports afterwards.
	 */
	private List signatureAlgorithms = new Vector();
	private List hashAlgorithms = new Vector();
	private List macAlgorithms = new Vector();
	private List randomAlgorithms = new Vector();
	private List cipherAlgorithms = new Vector();
	
	public DefaultCryptoProvider() {
		signatureAlgorithms.add("rsa");
		signatureAlgorithms.add("dsa");	
		signatureAlgorithms.add("elgamal");
		signatureAlgorithms.add("ecdsa");
		signatureAlgorithms.add("eddsa");

		// Both the dashed and the undashed SHA-2 spellings are listed because getHashAlgorithm
		// accepts either.
		hashAlgorithms.add("sha1");
		hashAlgorithms.add("sha256");
		hashAlgorithms.add("sha-256");
		hashAlgorithms.add("sha384");
		hashAlgorithms.add("sha-384");
		hashAlgorithms.add("sha512");
		hashAlgorithms.add("sha-512");
		hashAlgorithms.add("sha224");
		hashAlgorithms.add("sha-224");
		hashAlgorithms.add("md2");
		hashAlgorithms.add("md4");
		hashAlgorithms.add("md5");
		hashAlgorithms.add("md5sha1");

		macAlgorithms.add("hmacsha1");
		macAlgorithms.add("hmacsha256");
		macAlgorithms.add("hmacmd5");
		macAlgorithms.add("hmacsha224");
		macAlgorithms.add("hmacsha384");
		macAlgorithms.add("hmacsha512");
		macAlgorithms.add("hmacripemd160");
		macAlgorithms.add("umac");
		
		randomAlgorithms.add("rng");
		randomAlgorithms.add("rc4");
		randomAlgorithms.add("hash_drbg");
		
		cipherAlgorithms.add("aes");
		cipherAlgorithms.add("aesgcm");
		cipherAlgorithms.add("3des");
		cipherAlgorithms.add("tripledes");
		cipherAlgorithms.add("des");
		cipherAlgorithms.add("cast5");
		cipherAlgorithms.add("cast128");
		cipherAlgorithms.add("blowfish");
		cipherAlgorithms.add("arcfour");
		cipherAlgorithms.add("chacha20-poly1305");
		cipherAlgorithms.add("aes-ccm");		
	}
	
	@Override
	public String getProviderName() {
		return "Acme Default Crypto Provider";
	}

	@Override
	public List getAsymmetricAlgorithms() {
		return signatureAlgorithms;
	}


	public List getHashAlgorithms() {
		return hashAlgorithms;
	}

	public List getMacAlgorithms() {
		return macAlgorithms;
	}

	public List getCipherAlgorithms() {
		return cipherAlgorithms;
	}

	@Override
	public BufferCursor getAsymmetricAlgorithm(String name)
			throws DriverException2 {

		// Lower-casing makes matching case-insensitive, so RSA and rsa both yield an RsaAlgorithm.
		// A null name throws NullPointerException here rather than DriverException2.
		String nm = name.toLowerCase();

		// Five spellings, ecc, ecdsa, ecdh, ecies and eddsa, all resolve to the same
		// elliptic-curve class.
		if (nm.equals("rsa"))
			return new RsaAlgorithm();
		else if(nm.equals("dsa"))
			return new DsaSigner();
		else if(nm.equals("elgamal"))
			return new ElGamalCipher();
		else if(nm.equals("ecc")||nm.equals("ecdsa")||nm.equals("ecdh")||nm.equals("ecies")||nm.equals("eddsa"))
			return new EcAlgorithm();

		throw new DriverException2("Could not create asymmetric algorithm: \"" + name + "\" not supported.");
	}

	
	@Override
	public AbstractHasher getHashAlgorithm(String name)
			throws DriverException2 {
		String nm = name.toLowerCase();
		// Each family accepts a compact and a dashed spelling, for example sha3_256 and sha3-256.
		// ripemd160 also answers to ripemd-160 and md160, and md5sha1 gives a combined hash.
		if(nm.equals("sha1")||nm.equals("sha-1"))
			return new Sha1Digest();
        else if(nm.equals("md2"))
            return new Md2Digest();
        else if(nm.equals("md4"))
            return new Md4Digest();
        else if(nm.equals("md5"))
            return new Md5Digest();
        else if(nm.equals("md5sha1"))
        	return new CombinedHash();
        else if(nm.equals("sha224")||nm.equals("sha-224"))
        	return new Sha224Digest();
        else if(nm.equals("sha256")||nm.equals("sha-256"))
        	return new Sha256Digest();
        else if(nm.equals("sha384")||nm.equals("sha-384"))
        	return new Sha384Digest();
        else if(nm.equals("sha512")||nm.equals("sha-512"))
        	return new Sha512Digest();
        else if(nm.equals("sha512/224")||nm.equals("sha-512/224"))
        	return new Sha512_224Digest();
        else if(nm.equals("sha512/256")||nm.equals("sha-512/256"))
        	return new Sha512_256Digest();
        else if(nm.equals("ripemd160")||nm.equals("ripemd-160")||nm.equals("md160"))
        	return new Ripemd160Digest();
        else if(nm.equals("sha3_224")||nm.equals("sha3-224"))
        	return new Sha3_224Digest();
        else if(nm.equals("sha3_256")||nm.equals("sha3-256"))
        	return new Sha3_256Digest();
        else if(nm.equals("sha3_384")||nm.equals("sha3-384"))
        	return new Sha3_384Digest();
        else if(nm.equals("sha3_512")||nm.equals("sha3-512"))
        	return new Sha3_512Digest();
        else if(nm.equals("shake256"))
        	return new Shake256Digest();
        else if(nm.equals("shake128"))
        	return new Shake128Digest();
        else if(nm.equals("blake2b"))
        	return new Blake2bDigest();
        else if(nm.equals("blake2s"))
        	return new Blake2sDigest();
		// Reached only when no branch matched; the message quotes the name as the caller passed
		// it, before lower-casing.
		throw new DriverException2("Could not create hash algorithm: \"" + name + "\" not supported.");
	}

	@Override
	public KeyedHashAlgorithm getKeyedHashAlgorithm(String name)
			throws DriverException2 {
		// Dashes are removed before lower-casing, so HMAC-SHA-256, hmac-sha256 and HmacSha256 all
		// reduce to hmacsha256.
		String stripped = name.replace("-","");
		String nm = stripped.toLowerCase();
		if(nm.equals("hmacsha1"))
			return new HmacSha1();
		else if(nm.equals("hmacmd5"))
			return new HmacMd5();
		else if(nm.equals("hmacsha256"))
			return new HmacSha256();
		else if(nm.equals("hmacsha224"))
			return new HmacSha224();
		else if(nm.equals("hmacsha384"))
			return new HmacSha384();
		else if(nm.equals("hmacsha512"))
			return new HmacSha512();
		else if(nm.equals("hmacripemd160"))
			return new HmacRipemd160();
		// The message shows the dash-stripped name, which can differ from the string the caller
		// passed.
		throw new DriverException2("Could not create keyed hash algorithm: \"" + stripped + "\" not supported.");
	}

	@Override
	public RandomAlgorithm getRandomNumberGenerator(String name)
			throws DriverException2 {
		String nm = name.toLowerCase();
		// Only the three names rng, rc4 and hash_drbg are recognised, in any letter case.
		if (nm.equals("rng"))
			return new RngRandom();
		else if(nm.equals("rc4"))
			return new Rc4Random();
		else if(nm.equals("hash_drbg"))
			return new HashDrbg();
		throw new DriverException2("Could not create random number generator: \"" + name + "\" not supported.");
	}

	@Override
	public BlockCipherBase getSymmetricAlgorithm(String name)
			throws DriverException2 {
		String nm = name.toLowerCase();
		// The chain also accepts names that getCipherAlgorithms does not report, such as rc2,
		// twofish and salsa20. rc4 and arcfour both resolve to the same class, as do 3des and
		// tripledes.
		if(nm.equals("aes"))
			return new AesCipher();
		else if(nm.equals("3des")||nm.equals("tripledes"))
			return new TripleDesCipher();
		else if(nm.equals("des"))
			return new DesCipher();
		else if(nm.equals("rc2"))
			return new Rc2Cipher();
		else if(nm.equals("cast5")||nm.equals("cast128"))
			return new Cast5Cipher();
		else if(nm.equals("blowfish"))
			return new BlowfishCipher();
		else if(nm.equals("twofish"))
			return new TwofishCipher();
		else if(nm.equals("idea"))
			return new IdeaCipher();
		else if(nm.equals("rc4")||nm.equals("arcfour"))
			return new Rc4Cipher();
		else if(nm.equals("tea"))
			return new TeaCipher();
		else if(nm.equals("xtea")||nm.equals("blocktea"))
			return new XteaCipher();
		else if(nm.equals("xxtea")||nm.equals("correctedblocktea"))
			return new XxteaCipher();
		else if(nm.equals("rijndael"))
			return new RijndaelCipher();
		else if(nm.equals("aes-gcm"))
			return new AesGcmCipher();
		else if(nm.equals("aes-ccm"))
			return new AesCcmCipher();
		else if(nm.equals("aes-ocb"))
			return new AesOcbCipher();
		else if(nm.equals("chacha20"))
			return new ChaCha20Cipher();
		else if(nm.equals("chacha20-poly1305"))
			return new ChaCha20Poly1305Cipher();
		else if(nm.equals("salsa20"))
			return new Salsa20Cipher();

		// Unknown names end here, with the caller's original spelling in the message.
		throw new DriverException2("Could not create symmetric algorithm: \"" + name + "\" not supported.");
	}
}
