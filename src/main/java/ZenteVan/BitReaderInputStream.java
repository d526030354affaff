package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a {@code BitReader} look like an {@link InputStream} by refilling the {@code BitReader} when empty
 * and reading successive 8-bit values.
 */
class BitReaderInputStream extends InputStream {
  private BitReader bitReader = null;
  private Refiller refiller = null;
  public BitReaderInputStream(BitReader bitReader, Refiller bitReaderFiller) {
    this.bitReader = bitReader;
    this.refiller = bitReaderFiller;
  }

  @Override
  public int read() throws IOException {
    // Refills only when empty, so bits left in a partly read reader are used before the refiller
    // is called again.
    if (this.bitReader.isEmpty())
      this.refiller.refill();
    return bitReader.readBits(8);
  }
}
