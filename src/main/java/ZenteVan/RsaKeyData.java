/*
 * Holds RSA key parts as BigIntegers and turns them into Java security keys through a KeyFactory.
 * buildKeys needs the modulus and at least one exponent. A public exponent yields publicKey. A
 * private exponent yields privateKey, either as a CRT key or as a plain modulus-and-exponent key.
 */
package ZenteVan;

import java.math.BigInteger;
import java.security.KeyFactory;

class RsaKeyData extends AsymmetricKeyData
{
  public BigInteger modulus = null;
  public BigInteger publicExponent = null;
  public BigInteger privateExponent = null;
  public BigInteger primeP = null;
  public BigInteger primeQ = null;
  public BigInteger primeExponentP = null;
  public BigInteger primeExponentQ = null;
  public BigInteger crtCoefficient = null;

  public RsaKeyData()
  {
    this.keyType = 1;
  }

  /**
   * Every failure is reported as DriverException 280. Exceptions from the factory, and from
   * modInverse when q has no inverse mod p, become the generic "Could not validate" message.
   */
  public void buildKeys(String provider) throws DriverException
  {
    if( this.modulus == null )
    {
      throw new DriverException(280, "RSA key data contained no modulus.");
    }
    if( this.publicExponent == null && this.privateExponent == null )
    {
      throw new DriverException(280, "RSA key data contained no public or private values.");
    }
    try
    {
      KeyFactory keyFactory = getKeyFactory("RSA", provider);
      if( this.publicExponent != null )
      {
        java.security.spec.RSAPublicKeySpec keySpec = new java.security.spec.RSAPublicKeySpec(this.modulus, this.publicExponent);
        this.publicKey = keyFactory.generatePublic(keySpec);
      }
      if( this.privateExponent != null )
      {
        // With both primes known, derive any missing CRT values and build a CRT key
        if( this.publicExponent != null && this.primeP != null && this.primeQ != null )
        {
          // CRT values are derived only if missing, and the derived values are kept in the fields.
          // Example: p=61, q=53, d=2753 gives dP = 2753 mod 60 = 53, dQ = 2753 mod 52 = 49, and
          // qInv = 38, since 53*38 = 2014 = 33*61 + 1.
          if( this.primeExponentP == null )
          {
            this.primeExponentP = this.privateExponent.mod(this.primeP.subtract(java.math.BigInteger.ONE));
          }
          if( this.primeExponentQ == null )
          {
            this.primeExponentQ = this.privateExponent.mod(this.primeQ.subtract(java.math.BigInteger.ONE));
          }
          if( this.crtCoefficient == null )
          {
            this.crtCoefficient = this.primeQ.modInverse(this.primeP);
          }
          java.security.spec.RSAPrivateCrtKeySpec keySpec = new java.security.spec.RSAPrivateCrtKeySpec(this.modulus,
                  this.publicExponent, this.privateExponent, this.primeP, this.primeQ,
                  this.primeExponentP, this.primeExponentQ, this.crtCoefficient);
          this.privateKey = keyFactory.generatePrivate(keySpec);
        }
        else
        {
          // Without the public exponent or both primes, only the modulus and private exponent are
          // used.
          java.security.spec.RSAPrivateKeySpec keySpec = new java.security.spec.RSAPrivateKeySpec(this.modulus, this.privateExponent);
          this.privateKey = keyFactory.generatePrivate(keySpec);
        }
      }
    }
    catch( Exception ex )
    {
      throw new DriverException(280, "Could not validate RSA key data.");
    }
  }

  @Override
  public int getKeySize()
  {
    // The bit length of the modulus, so n = 3233 gives 12. Without a modulus the result is 0.
    return this.modulus != null ? this.modulus.bitLength() : 0;
  }
}
