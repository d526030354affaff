/*
 * Counter-mode stream cipher: the base class buffers unpadded blocks of 64, and each block is
 * handed to a CipherCore set up from key, IV, counter and direction.
 */
package ZenteVan;

class CipherBlockStream extends CipherStreamBase {

  private CipherCore cipher = new CipherCore();

  CipherBlockStream(byte[] dataKey, byte[] iv, int offset, int length, long counter, int direction) {
    super(iv, 64, 64, offset, length, 64);
    cipher.init(dataKey, iv, counter, direction);
    streamMode = true;
    noPadding = true;
    counterMode = true;
  }

  @Override
  protected void processBlock() throws Exception {
    cipher.process(block);
  }
}
