/*
 * Declares a byte writer that writes buffer ranges, flushes, and attaches to a ByteSink.
 */
package ZenteVan;

public abstract interface ByteStreamWriter
{
  public abstract void flush();
  
  public abstract void write(byte[] buffer, int offset, int length);
  
  public abstract void writeAll(byte[] buffer, int offset, int length);
  
  public abstract void attach(ByteSink sink);
}
