package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writer that encodes text in the given charset and hands the bytes to a
 * ByteConsumer in blocks of BLOCK_SIZE bytes (a multiple of 16, so block hashes
 * see whole blocks); the rest is handed over on flush.
 */
public class EncodingWriter extends Writer {

  static final int BLOCK_SIZE = 8192;

  private final ByteConsumer consumer;
  private final Writer encoder;
  private final byte[] block = new byte[BLOCK_SIZE];
  private int count;

  public EncodingWriter(String charset, ByteConsumer consumer) {
    this.consumer = consumer;
    this.encoder = new OutputStreamWriter(new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
      }

      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
          int n = Math.min(len, BLOCK_SIZE - count);
          System.arraycopy(b, off, block, count, n);
          count += n;
          off += n;
          len -= n;
          if (count == BLOCK_SIZE) {
            pass();
          }
        }
      }
    }, java.nio.charset.Charset.forName(charset));
  }

  private void pass() throws IOException {
    if (count == 0) {
      return;
    }
    try {
      consumer.putBytes(block, 0, count);
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e);
    } finally {
      count = 0;
    }
  }

  @Override
  public void write(char[] cbuf, int off, int len) throws IOException {
    encoder.write(cbuf, off, len);
  }

  @Override
  public void flush() throws IOException {
    encoder.flush();
    pass();
  }

  @Override
  public void close() throws IOException {
    flush();
  }
}
