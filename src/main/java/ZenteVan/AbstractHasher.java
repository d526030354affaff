/*
 * Computes a digest while posing as a pass-through BlockCipher, with subclasses supplying reset,
 * update and finishDigest. transformBlock feeds each chunk to update and copies it unchanged to
 * the output. transformFinalBlock also finishes the digest and stores it for getDigest. hash,
 * hashRange and hashStream each call reset first, so one instance can produce successive one-shot
 * digests.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

abstract class AbstractHasher implements BlockCipher {
  /**
   * Last finished digest; it stays an empty array until a final block or a hash call completes.
   */
  protected byte[] digestBytes = new byte[0];
  protected int length = 0;

  @Override // ZenteVan.BlockCipher
  public boolean canTransformMultipleBlocks() {
    return true;
  }

  @Override // ZenteVan.BlockCipher
  public int getInputBlockSize() {
    return 0;
  }

  @Override // ZenteVan.BlockCipher
  public int getOutputBlockSize() {
    return 0;
  }

  public int getLength() {
    return this.length;
  }

  public byte[] getDigest() {
    return this.digestBytes;
  }

  @Override // ZenteVan.BlockCipher
  public int transformBlock(byte[] input, int inputOff, int len, byte[] output, int outputOff) throws DriverException2 {
    update(input, inputOff, len);
    // A null output only advances the digest state; the returned count is always len.
    if (output != null) {
      System.arraycopy(input, inputOff, output, outputOff, len);
    }
    return len;
  }

  @Override // ZenteVan.BlockCipher
  public byte[] transformFinalBlock(byte[] input, int inputOff, int len) throws DriverException2 {
    update(input, inputOff, len);
    this.digestBytes = finishDigest();
    byte[] rep = new byte[len];
    System.arraycopy(input, inputOff, rep, 0, len);
    return rep;
  }

  public abstract void reset() throws DriverException2;

  public byte[] hash(byte[] content) throws DriverException2 {
    return hashRange(content, 0, content.length);
  }

  public byte[] hashRange(byte[] content, int start, int len) throws DriverException2 {
    reset();
    update(content, start, len);
    this.digestBytes = finishDigest();
    // Callers get a clone, so changes they make do not reach the array getDigest returns.
    return (byte[]) this.digestBytes.clone();
  }

  public byte[] hashStream(InputStream stream) throws DriverException2, IOException {
    reset();
    int realLen = 0;
    byte[] buf = new byte[32768];
    while (true) {
      int len = stream.read(buf, 0, buf.length);
      realLen = len;
      // Input is read in 32768-byte chunks; a read result of 0 or -1 ends the loop.
      if (len <= 0) {
        break;
      }
      update(buf, 0, realLen);
    }
    this.digestBytes = finishDigest();
    return (byte[]) this.digestBytes.clone();
  }

  protected abstract void update(byte[] content, int start, int len) throws DriverException2;

  protected abstract byte[] finishDigest() throws DriverException2;
}
