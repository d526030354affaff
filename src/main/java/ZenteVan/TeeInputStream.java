/*
 * Wraps an input stream and passes each byte it delivers to a DataLogger under a name, returning
 * the data unchanged. An optional header can be logged first, and closing can leave the wrapped
 * stream open.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

class TeeInputStream extends InputStream {
   private String name = "";
   private DataLogger logger = null;
   private InputStream in = null;
   private boolean closeUnderlying = true;
   /**
    * Reused one-byte buffer, so single-byte reads can be logged without allocating.
    */
   private byte[] singleByte = new byte[1];

   public TeeInputStream(InputStream in, DataLogger logger, String name) {
      this(in, logger, name, null, true);
   }

   public TeeInputStream(InputStream in, DataLogger logger, String name, String header, boolean closeUnderlying) {
      this.in = in;
      this.logger = logger;
      // A null name becomes empty, so log calls always receive a string.
      if (name == null) {
         name = "";
      }

      this.name = name;
      this.closeUnderlying = closeUnderlying;
      // The header is logged once, at construction, and only when it is non-empty and a logger
      // exists.
      if (this.logger != null && header != null && header.length() > 0) {
         this.logger.logText(this.name, header);
      }

   }

   @Override
   public int available() throws IOException {
      return this.in.available();
   }

   @Override
   public int read() throws IOException {
      int value;
      if ((value = this.in.read()) != -1) {
         // Logged only when a byte was read; end of stream (-1) logs nothing.
         this.singleByte[0] = (byte)(value & 255);
         if (this.logger != null) {
            this.logger.logData(this.name, this.singleByte, 0, 1);
         }
      }

      return value;
   }

   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {
      int count;
      // Only the bytes actually read are logged, starting at offset; a result of 0 or -1 logs
      // nothing.
      if ((count = this.in.read(buffer, offset, length)) > 0 && this.logger != null) {
         this.logger.logData(this.name, buffer, offset, count);
      }

      return count;
   }

   @Override
   public void close() throws IOException {
      // A nested TeeInputStream is always closed, so its own closeUnderlying setting decides
      // whether the innermost stream closes. Errors from close are swallowed.
      if (this.closeUnderlying || this.in instanceof TeeInputStream) {
         try {
            this.in.close();
         } catch (IOException e) {
         }

      }
   }
}
