/*
 * A Coder whose initialize copies its first input stream to its first output stream in chunks of
 * 4096 bytes.
 */
package ZenteVan;

class StreamCopier extends Coder
{
   public StreamCopier()
   {
      super(0L);
   }

   @Override
   public void initialize() throws DriverException
   {
      StreamView is = getInStream(0);
      OutputSink os = getOutStream(0);
      byte[] buffer = new byte[4096];
      int bytesRead;
      // Copying stops at the first read that returns zero or less.
      while ((bytesRead = is.read(buffer, 0, buffer.length)) > 0)
      {
         os.write(buffer, 0, bytesRead);
      }
   }
}
