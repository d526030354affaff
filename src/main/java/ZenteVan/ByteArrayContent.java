package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request content held in memory: a MIME type and bytes, written to an output by writeTo through
 * the subclass's uploadStream, which passes the bytes to writeBytes and its progress to
 * reportProgress.
 */
abstract class ByteArrayContent
{
  protected final int mimeType;
  protected final byte[] buffer;
  protected final int offset;
  protected final int length;
  private OutputStream target;
  private long written;
  private int progress;
  private String progressText = "";

  protected ByteArrayContent(int mimeType, byte[] bytes, int size)
  {
    this.mimeType = mimeType;
    this.buffer = bytes;
    this.offset = 0;
    this.length = size;
  }

  public int getMimeType()
  {
    return this.mimeType;
  }

  public int getLength()
  {
    return this.length;
  }

  /** Writes the content to the output. */
  public void writeTo(OutputStream out) throws IOException
  {
    this.target = out;
    this.written = 0;
    try
    {
      uploadStream();
    }
    catch (DriverException e)
    {
      if (e.getCause() instanceof IOException)
      {
        throw (IOException) e.getCause();
      }
      throw e;
    }
    finally
    {
      this.target = null;
    }
    out.flush();
  }

  /** Sends the bytes (buffer, offset, length) to writeBytes. */
  protected abstract void uploadStream();

  protected void writeBytes(byte[] bytes)
  {
    if (this.target == null)
    {
      throw new DriverException(205, "The content is not being written.");
    }
    try
    {
      this.target.write(bytes);
      this.written += bytes.length;
    }
    catch (IOException e)
    {
      throw new DriverException(e, 206, "Cannot write the content: " + e.getMessage());
    }
  }

  protected void reportProgress(String description, int size)
  {
    this.progressText = description;
    this.progress = size;
  }

  /** @return the bytes written so far by the current or last writeTo */
  public long getWritten()
  {
    return this.written;
  }

  /** @return the last progress reported (bytes done) and its description */
  public int getProgress()
  {
    return this.progress;
  }

  public String getProgressText()
  {
    return this.progressText;
  }
}
