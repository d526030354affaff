/*
 * ElGamal public-key cipher built on BigInteger arithmetic. Each block is padded as a zero byte,
 * type byte 2, at least eight nonzero random bytes, a zero delimiter, then the message. write
 * loads the key material and must be called before either direction is used. encode decrypts a
 * two-part ciphertext, and decode encrypts a plaintext into two parts.
 */
package ZenteVan;

import java.math.BigInteger;

/**
 * El Gamal cipher implementation.
**/
public class ElGamalCipher extends BlockCodec
{
	private BigInteger modulus = null;
	private BigInteger generator = null;
	private BigInteger publicKey = null;
	private BigInteger privateKey = null;

	public ElGamalCipher()
	{
		// Legal key sizes run from 512 to 4096 bits in steps of 64. The size is 1024 until write
		// sets it from the modulus.
		legalKeySizes = new KeySpec2[] {new KeySpec2(512, 4096, 64) };
		keySize = 1024;
	}

	/**
	 * Overrides the base implementation to decrypt a byte array.
	 * @param rgb byte array.
	 * @return Decrypted byte array.
	**/
	@Override
	public byte[] encode(byte[][] rgb) throws CipherException
	{
		return decryptBlock(rgb);
	}

	/**
	 * Overrides the base implementation to encrypt a byte array.
	 * @param rgb Byte array.
	 * @return Encrypted byte array.
	**/
	@Override
	public byte[][] decode(byte[] rgb) throws CipherException
	{
		return encryptBlock(rgb);
	}

	@Override
	public void write(ElGamalParams elParams) throws CipherException
	{
		BigInteger p = null;

		// The modulus, generator and public key are required, and the modulus' low 32 bits must
		// not all be zero. The private key is optional, so a cipher loaded without one can only
		// encrypt.
		if( (null == elParams.modulus) || (null == (p = new BigInteger(1, elParams.modulus))) || (0 == p.intValue()) || (null == elParams.generator) || (null == elParams.publicKey) )
			throw new CipherException("Specified ElGamal parameters are invalid.");

		keySize = p.bitLength();
		modulus = p;
		generator = new BigInteger(1, elParams.generator);
		if(null != elParams.publicKey)
			publicKey = new BigInteger(1, elParams.publicKey);
		if(null != elParams.privateKey)
			privateKey = new BigInteger(1, elParams.privateKey);
	}

	/**
	 * Decrypts a block of ciphertext using the given private key.
	 * @param cipherParts A 2 element array containing the two ciphertext parts of a decrypted segment.
	 * @return A block of decrypted ciphertext.
	**/
	private byte[] decryptBlock(byte[][] cipherParts) throws CipherException
	{
		if(null == cipherParts)
		{
			throw new NullParameterException("rgb");
		}
		if(cipherParts.length != 2)
		{
			throw new CipherException("Invlid ElGamal data.");
		}
		if(null == generator)
		{
			throw new CipherException("ElGamal parameters not set.");
		}
		if(null == privateKey)
		{
			throw new CipherException("Cannot decrypt without a private key.");
		}

		// Number of bytes needed for the modulus, rounded up: a 1024-bit modulus gives (7 + 1024)
		// / 8 = 128.
		int modulusSize = 7;
		modulusSize += modulus.bitLength();
		modulusSize /= 8;

		BigInteger d1 = new BigInteger(1, cipherParts[0]);
		BigInteger d2 = new BigInteger(1, cipherParts[1]);

		// For a prime p, d1^(p-1-x) is the inverse of d1^x mod p, so this computes d2 / d1^x and
		// recovers the padded block.
		BigInteger b1 =
			d1.modPow(modulus.subtract(BigInteger.ONE).subtract(privateKey), modulus)
			.multiply(d2)
			.mod(modulus);
		// toByteArray drops the leading zero byte of the padded block, so x[0] holds the type
		// byte.
		byte[] x = b1.toByteArray();

		if(x.length > modulusSize)
		{
			throw new CipherException("Invalid cipher text length.");
		}
		if(x[0] > 2)
		{
			throw new CipherException("Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");
		}

		int i;

		for(i = 1; i < x.length; i++)
		{
			if(x[i] == 0)
			{
				break;
			}
		}

		// The first zero after the type byte ends the padding, and i < 9 means fewer than eight
		// padding bytes. The message starts after that delimiter.
		if(i < 9)
		{
			throw new CipherException("Inadequate amount of padding in encrypted message.");
		}
		if(i == x.length)
		{
			throw new CipherException("No delimiter between padding and encrypted data found.");
		}

		byte[] rg = new byte[x.length - i - 1];

		System.arraycopy(x, i + 1, rg, 0, rg.length);
		return rg;
	}
	public byte[][] encryptBlock(byte[] rgPlain) throws CipherException
	{
		if(null == rgPlain)
			throw new NullParameterException("rgb");
		if(null == generator)
			throw new CipherException("ElGamal parameters not set.");

		int modulusSize = 7;
		modulusSize += modulus.bitLength();
		modulusSize /= 8;

		// Leaves room for the 11 framing bytes: with 128-byte blocks the message may be at most
		// 117 bytes.
		if(rgPlain.length > (modulusSize - 11))
		{
			throw new CipherException("Message too long.");
		}

		byte[] x = new byte[modulusSize];

		x[1] = 2;
		KeyUtils.fillRandom(x, 2, modulusSize - rgPlain.length - 3);

		// Random zero bytes become 1 so that the only zero after the type byte is the delimiter.
		// For example, a 100-byte message in a 128-byte block has padding at 2..26, the zero at 27
		// and the message at 28..127.
		for(int i = 2; i < (modulusSize - rgPlain.length - 1); i++)
			if(x[i] == 0)
				x[i] = 1;

		System.arraycopy(rgPlain, 0, x, modulusSize - rgPlain.length, rgPlain.length);

		BigInteger b2 = new BigInteger(1, x);
		BigInteger p = new BigInteger(1, KeyUtils.randomBytes(keySize - 1));

		if(p.compareTo(modulus.subtract(BigInteger.ONE)) > 0)
		{
			p = new BigInteger(1,
				KeyUtils.randomBytes(keySize - 1));
		}

		byte[][] rgb = new byte[2][];

		// The two ciphertext parts are g^k mod p and m * y^k mod p, where y is the public key.
		rgb[0] = generator.modPow(p, modulus).toByteArray();
		rgb[1] = b2.multiply(publicKey.modPow(p, modulus)).mod(modulus).toByteArray();

		return rgb;
	}
}
