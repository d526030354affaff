/*
 * Computes a streaming 128-bit hash over bytes fed through putBytes or putString, plus a separate
 * static 32-bit hash. Input is mixed in 16-byte blocks, and bytes that do not fill a block wait in
 * a buffer until more arrive or finish runs. finish flushes the text writer, mixes the buffered
 * remainder, folds in the total length and returns both halves as one decimal string.
 */
package ZenteVan;

public class Murmur3Hasher implements ByteConsumer {

  /**
   * Holds bytes carried over between putBytes calls; it is mixed and emptied as soon as it reaches
   * 16.
   */
  private byte[] tail = new byte[16];
  private int tailLength;
  private long h1;
  private long h2;
  /**
   * Running count of bytes mixed so far, added to by processBlocks and folded into both halves in
   * finish.
   */
  private int length;
  private EncodingWriter utf8Sink;

  public Murmur3Hasher() {
    // This hasher is given to the writer as its target, and both halves start from the same seed
    // value.
    utf8Sink = new EncodingWriter("utf-8", this);
    h1 = 0x0000_0000e17a1465L;
    h2 = 0x0000_0000e17a1465L;
  }

  public void putString(String value) throws Exception {
    utf8Sink.write(value);
  }

  public void processBlocks(byte[] b, int off, int length) {

    final long c1 = 0x87c37b91114253d5L;
    final long c2 = 0x4cf5ad432745937fL;

    long k1 = 0;
    long k2 = 0;

    // The 64-bit mixing steps use unsigned right shifts, so they are exact rotations.
    final int end = off + (length & 0xfffffff0);
    // Only whole 16-byte blocks go through this loop; each block is read as two little-endian
    // longs that update h1 and h2 in turn.
    for (int i = off; i < end; i += 16) {
      k1 = (readLongLE(b, i));
      k2 = (readLongLE(b, i + 8));

      // mix functions for k1 H1
      k1 *= c1;
      k1 = (k1 << 31) | (k1 >>> 33);
      k1 *= c2;
      h1 ^= k1;
      h1 = (h1 << 27) | (h1 >>> 37);
      h1 += h2;
      h1 = h1 * 5 +  0x52dce729L;

      // mix functions for k2 H2
      k2 *= c2;
      k2 = (k2 << 33) | (k2 >>> 31);
      k2 *= c1;
      h2 ^= k2;

      h2 = (h2 << 31) | (h2 >>> 33);
      h2 += h1;
      h2 = h2 * 5 +  0x38495ab5L;
    }

    // tail
    k1 = 0;
    k2 = 0;

    // cases fall through on purpose
    switch (length & 0x0f) {
      // Cases fall through, so a 10-byte remainder enters at case 10, builds k2 from its bytes 8
      // and 9 and k1 from bytes 0 to 7. putBytes only passes multiples of 16, so only the call
      // from finish reaches this.
      case 15:
        k2 ^= ((long) b[end+14] & 0xff) << 48;
      case 14:
        k2 ^= ((long) b[end+13] & 0xff) << 40;
      case 13:
        k2 ^= ((long) b[end+12] & 0xff) << 32;
      case 12:
        k2 ^= ((long) b[end+11] & 0xff) << 24;
      case 11:
        k2 ^= ((long) b[end+10] & 0xff) << 16;
      case 10:
        k2 ^= ((long) b[end+9] & 0xff) << 8;
      case  9:
        k2 ^= ((long) b[end+8] & 0xff);
        k2 *= c2;
        k2 = (k2 << 33) | (k2 >>> 31);
        k2 *= c1;
        h2 ^= k2;
      case  8:
        // The top byte needs no mask because the sign bits it carries are shifted out past bit 63.
        k1 ^= ((long) b[end + 7] << 56);
      case  7:
        k1 ^= ((long) b[end+6] & 0xff) << 48;
      case  6:
        k1 ^= ((long) b[end+5] & 0xff) << 40;
      case  5:
        k1 ^= ((long) b[end+4] & 0xff) << 32;
      case  4:
        k1 ^= ((long) b[end+3] & 0xff) << 24;
      case  3:
        k1 ^= ((long) b[end+2] & 0xff) << 16;
      case  2:
        k1 ^= ((long) b[end+1] & 0xff) << 8;
      case  1:
        k1 ^= ((long) b[end] & 0xff);
        k1 *= c1;
        k1 = (k1 << 31) | (k1 >>> 33);
        k1 *= c2;
        h1 ^= k1;
    }
    // Counts every byte passed, including a partial tail.
    this.length += length;
  }

  public String finish() throws Exception {

    utf8Sink.flush();
    // Mixes the last 0 to 15 buffered bytes; with none buffered, only the length fold changes the
    // halves.
    processBlocks(tail, 0, tailLength);
    tailLength = 0;

    // finalization
    h1 ^= length;
    h2 ^= length;

    h1 += h2;
    h2 += h1;

    h1 = fmix64(h1);
    h2 = fmix64(h2);

    h1 += h2;
    h2 += h1;
    // The two halves are appended as signed decimal numbers with no separator between them.
    return new StringBuilder().append(h1).append(h2).toString();
  }

  /**
   * Each round xors the high bits into the low bits and multiplies, spreading changes across the
   * whole value.
   */
  private static long fmix64(long k) {
    k = (k ^ (k >>> 33)) * 0xff51afd7ed558ccdL;
    k = (k ^ (k >>> 33)) * 0xc4ceb9fe1a85ec53L;
    return k ^ (k >>> 33);
  }

  public static final long readLongLE(byte[] b, int off) {
    return  ((long) b[off + 7] << 56) |
        ((long) b[off + 6] & 0xff) << 48 |
        ((long) b[off + 5] & 0xff) << 40 |
        ((long) b[off + 4] & 0xff) << 32 |
        ((long) b[off + 3] & 0xff) << 24 |
        ((long) b[off + 2] & 0xff) << 16 |
        ((long) b[off + 1] & 0xff) << 8 |
        ((long) b[off] & 0xff);
  }

  @Override
  public void putBytes(byte[] bytes, int offset, int length) throws Exception {
    // A partly filled buffer is topped up first, and if it is still short nothing is mixed.
    // Example: with 5 bytes buffered and 20 arriving, 11 fill the buffer, which is then mixed; the
    // 9 left form no block, so they become the new buffer.
    if (tailLength > 0) {
      int n = Math.min(16 - tailLength, length);
      System.arraycopy(bytes, offset, tail, tailLength, n);
      tailLength += n;
      offset += n;
      length -= n;
      if (tailLength < 16) {
        return;
      }
      processBlocks(tail, 0, 16);
      tailLength = 0;
    }
    int full = length & 0xfffffff0;
    processBlocks(bytes, offset, full);
    tailLength = length - full;
    System.arraycopy(bytes, offset + full, tail, 0, tailLength);
  }

  /**
   * Uses the platform default charset and does not touch the streaming state.
   */
  public int hashString(String str, int seed) {
    final byte[] data = str.getBytes();
    return this.hash32(data, 0, data.length, seed);
  }

  public static int hash32(byte[] data, int offset, int length, int seed) {
    // Hash algorithm requires 4-byte chunks.
    final int c1 = 0xcc9e2d51;
    final int c2 = 0x1b873593;

    int h1 = seed;
    // With length 7, end is offset + 4, so one block is mixed and the switch handles the last 3
    // bytes.
    final int end = offset + (length & 0xfffffffc);
    for (int i = offset; i < end; i += 4) {

      int k1 =
          (data[i] & 0xff)
              | (data[i + 1] & 0xff) << 8
              | (data[i + 2] & 0xff) << 16
              | data[i + 3] << 24;

      // Mix
      k1 = k1 * c1;
      k1 = (k1 << 15) | (k1 >>> 17); // ROTL32(k1, 15)
      k1 = k1 * c2;

      h1 ^= k1;
      h1 = h1 << 13 | (h1 >>> 19); // ROTL32(h1, 13)
      h1 = h1 * 5 + 0xe6546b64;
    }
    /*
     * Handle the last few bytes of the input array.
     */
    int k1 = 0;
    // cases fall through on purpose
    switch (length & 0x3) {
      case 0x03:
        k1 = (data[end + 2] & 0xff) << 16;
      case 0x02:
        k1 |= (data[end + 1] & 0xff) << 8;
      case 0x01:
        k1 |= data[end] & 0xff;
        k1 = k1 * c1;
        k1 = (k1 << 15) | (k1 >>> 17); // ROTL32(k1, 15)
        k1 = k1 * c2;
        h1 ^= k1;
    }
    h1 ^= length;

    // finalization
    h1 ^= h1 >>> 16;
    h1 *= 0x85ebca6b;
    h1 ^= h1 >>> 13;
    h1 *= 0xc2b2ae35;
    h1 ^= h1 >>> 16;
    return h1;
  }
}
