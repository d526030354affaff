/*
 * Each CR or LF from the source is returned as CR, and the following call returns LF. After a CR,
 * skipLineFeed drops one real LF, so a CRLF pair yields CRLF once rather than CRLFCRLF.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

// Turns CR, LF and CRLF line endings into CRLF.
class NewlineNormalizingInputStream extends InputStream
{
  private InputStream source = null;
  /**
   * Holds the line-end byte whose LF half is still owed; -1 means none.
   */
  private int pendingByte = -1;
  private boolean skipLineFeed = false;

  NewlineNormalizingInputStream(InputStream source) throws IOException
  {
    this.source = source;
  }

  @Override
  public int read() throws IOException
  {
    if( this.pendingByte != -1 )
    {
      if( this.pendingByte == '\r' )
      {
        this.skipLineFeed = true;
      }
      this.pendingByte = -1;
      return '\n';
    }
    int b = this.source.read();
    if( this.skipLineFeed )
    {
      this.skipLineFeed = false;
      if( b == '\n' )
      {
        // The source LF is dropped and the next byte is read in its place. Example: "a\r\nb" reads
        // a, CR, LF, b.
        return this.read();
      }
    }
    if( b == '\r' || b == '\n' )
    {
      this.pendingByte = b;
      return '\r';
    }
    return b;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException
  {
    int p = off;
    int pEnd = off + len;
    // Copying stops at len bytes or at the end of buf, whichever comes first.
    for( ; p < pEnd && p < buf.length; p++ )
    {
      int b = this.read();
      if( b == -1 )
      {
        // -1 is returned only when nothing was read; otherwise the partial count is returned.
        if( p == off )
        {
          return -1;
        }
        break;
      }
      buf[p] = (byte)b;
    }
    return p - off;
  }
}
