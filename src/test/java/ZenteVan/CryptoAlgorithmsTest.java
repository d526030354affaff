package ZenteVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

import org.junit.Test;

/** Each algorithm family of the crypto provider against a published vector. */
public class CryptoAlgorithmsTest {

  static byte[] hex(String h) {
    byte[] b = new byte[h.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b)
      s.append(String.format("%02x", x));
    return s.toString();
  }

  static byte[] ascii(String s) {
    return s.getBytes(StandardCharsets.US_ASCII);
  }

  /** Runs data through a transform in two calls, as streams do. */
  static byte[] run(BlockCipher t, byte[] data) throws Exception {
    int half = data.length / 2;
    byte[] out = new byte[data.length + 64];
    int n = t.transformBlock(data, 0, half, out, 0);
    byte[] last = t.transformFinalBlock(data, half, data.length - half);
    byte[] all = new byte[n + last.length];
    System.arraycopy(out, 0, all, 0, n);
    System.arraycopy(last, 0, all, n, last.length);
    return all;
  }

  @Test
  public void digestsAndMacs() throws Exception {
    DefaultCryptoProvider p = new DefaultCryptoProvider();
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(p.getHashAlgorithm("sha1").hash(ascii("abc"))));
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
        hex(p.getHashAlgorithm("SHA-256").hash(ascii("abc"))));
    // TLS's MD5+SHA-1 pair
    assertEquals("900150983cd24fb0d6963f7d28e17f72" + "a9993e364706816aba3e25717850c26c9cd0d89d",
        hex(p.getHashAlgorithm("md5sha1").hash(ascii("abc"))));
    // RFC 4231 test case 1, RFC 2104 test case 1
    KeyedHashAlgorithm mac = p.getKeyedHashAlgorithm("hmac-sha256");
    mac.setKey(hex("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
    assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7", hex(mac.hash(ascii("Hi There"))));
    mac = p.getKeyedHashAlgorithm("HMACMD5");
    mac.setKey(hex("0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b0b"));
    assertEquals("9294727a3638bb1c13f48ef8158bfc9d", hex(mac.hash(ascii("Hi There"))));
    // PBKDF2-HMAC-SHA1, RFC 6070 case 2
    assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957",
        hex(CryptoEngine.deriveKey("HMACSHA1", ascii("password"), ascii("salt"), 2, 20)));
  }

  @Test
  public void blockCiphersInTheirModes() throws Exception {
    DefaultCryptoProvider p = new DefaultCryptoProvider();
    // SP 800-38A F.2.1: AES-128-CBC
    BlockCipherBase aes = p.getSymmetricAlgorithm("aes");
    aes.setKey(hex("2b7e151628aed2a6abf7158809cf4f3c"));
    aes.setIv(hex("000102030405060708090a0b0c0d0e0f"));
    aes.setPadding(1);
    assertEquals("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2",
        hex(run(aes.getEncryptor(), hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51"))));
    // PKCS#7 padding goes on and comes off; a wrong key leaves bad padding
    aes.setPadding(2);
    byte[] sealed = run(aes.getEncryptor(), ascii("seventeen bytes!!"));
    assertEquals(32, sealed.length);
    assertEquals("seventeen bytes!!", new String(run(aes.getDecryptor(), sealed), StandardCharsets.US_ASCII));
    aes.setKey(new byte[16]);
    try {
      run(aes.getDecryptor(), sealed);
      fail("bad padding accepted");
    } catch (DriverException2 expected) {
    }
    // FIPS 81: DES on the algorithm's own transforms, ECB and CBC both ways
    DesCipher2 des = new DesCipher2();
    des.setKey(hex("0123456789abcdef"));
    des.setMode(2);
    assertEquals("3fa40e8a984d4815", hex(run(des.getEncryptor(), ascii("Now is t"))));
    des.setMode(1);
    des.setIv(hex("1234567890abcdef"));
    byte[] cbc = run(des.getEncryptor(), ascii("Now is the time for all "));
    assertEquals("e5c7cdde872bf27c43e934008c389c0f683788499a7c05f6", hex(cbc));
    assertEquals("Now is the time for all ", new String(run(des.getDecryptor(), cbc), StandardCharsets.US_ASCII));
    try {
      des.setKey(hex("0101010101010101"));
      fail("weak DES key accepted");
    } catch (DriverException2 expected) {
    }
    // 3DES with K1 = K2 = K3 is single DES
    BlockCipherBase tdes = p.getSymmetricAlgorithm("3des");
    tdes.setKey(hex("0123456789abcdef0123456789abcdef0123456789abcdef"));
    tdes.setMode(2);
    tdes.setPadding(1);
    assertEquals("3fa40e8a984d4815", hex(run(tdes.getEncryptor(), ascii("Now is t"))));
    // XXTEA, all-zero key and block
    BlockCipherBase xxtea = p.getSymmetricAlgorithm("xxtea");
    xxtea.setKey(new byte[16]);
    xxtea.setMode(2);
    xxtea.setPadding(1);
    byte[] x = run(xxtea.getEncryptor(), new byte[8]);
    assertEquals("ab043705808c5d57", hex(x));
    assertArrayEquals(new byte[8], run(xxtea.getDecryptor(), x));
  }

  @Test
  public void streamAndAuthenticatedCiphers() throws Exception {
    DefaultCryptoProvider p = new DefaultCryptoProvider();
    // RC4: key "Secret", "Attack at dawn"
    BlockCipherBase rc4 = p.getSymmetricAlgorithm("arcfour");
    rc4.setKey(ascii("Secret"));
    assertEquals("45a01f645fc35b383552544b9bf5", hex(run(rc4.getEncryptor(), ascii("Attack at dawn"))));
    // SP 800-38C example 1: the project's own CCM (CTR plus CBC-MAC)
    AesCcmCipher ccm = (AesCcmCipher) p.getSymmetricAlgorithm("aes-ccm");
    ccm.setKey(hex("404142434445464748494a4b4c4d4e4f"));
    ccm.setNonce(hex("10111213141516"));
    ccm.setTagLength(32);
    ccm.associatedData = hex("0001020304050607");
    byte[] sealed = run(ccm.getEncryptor(), hex("20212223"));
    assertEquals("7162015b4dac255d", hex(sealed));
    assertEquals("20212223", hex(run(ccm.getDecryptor(), sealed)));
    sealed[0] ^= 1;
    try {
      run(ccm.getDecryptor(), sealed);
      fail("forged CCM message accepted");
    } catch (DriverException2 expected) {
    }
    // GCM test case 2 (McGrew and Viega)
    AeadCipher gcm = (AeadCipher) p.getSymmetricAlgorithm("aes-gcm");
    gcm.setKey(new byte[16]);
    gcm.setNonce(new byte[12]);
    assertEquals("0388dace60b6a392f328c2b971b2fe78ab6e47d42cec13bdf53a67b21257bddf",
        hex(run(gcm.getEncryptor(), new byte[16])));
  }

  @Test
  public void dsaSignaturesVerifyBothWays() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
    g.initialize(1024);
    KeyPair kp = g.generateKeyPair();
    DSAPrivateKey priv = (DSAPrivateKey) kp.getPrivate();
    DsaParameters params = new DsaParameters();
    params.p = priv.getParams().getP().toByteArray();
    params.q = priv.getParams().getQ().toByteArray();
    params.g = priv.getParams().getG().toByteArray();
    params.x = priv.getX().toByteArray();
    params.y = ((DSAPublicKey) kp.getPublic()).getY().toByteArray();
    DsaSigner dsa = new DsaSigner();
    dsa.setParameters(params);
    byte[] hash = MessageDigest.getInstance("SHA-1").digest(ascii("message"));
    byte[] raw = dsa.sign(hash, "SHA1");
    assertTrue(dsa.verify(hash, "SHA1", raw));
    byte[] other = MessageDigest.getInstance("SHA-1").digest(ascii("massage"));
    assertFalse(dsa.verify(other, "SHA1", raw));
    // the DER form is what the JDK verifies
    dsa.setSignatureFormat(1);
    Signature jdk = Signature.getInstance("SHA1withDSA");
    jdk.initVerify(kp.getPublic());
    jdk.update(ascii("message"));
    assertTrue(jdk.verify(dsa.sign(hash)));
  }
}
