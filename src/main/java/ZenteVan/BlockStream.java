/*
 * Contract for an openable byte stream that seeks to a position under a timeout handler, reads and
 * writes buffer slices, and can run as an action.
 */
package ZenteVan;

import java.io.IOException;

public interface BlockStream extends ThrowingAction {
   boolean isOpen();

   void seek(long position, TimeoutHandler handler) throws IOException;

   int read(byte[] buffer, int offset, int length) throws IOException;

   void write(byte[] buffer, int offset, int length) throws IOException;

   @Override
   void execute() throws IOException;
}
