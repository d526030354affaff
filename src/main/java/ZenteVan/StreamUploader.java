package ZenteVan;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an input in blocks and reports it to an UploadProgressListener: with the option
 * WriteToProgressEvent=true each block is handed over in onBytes (the listener writes it where
 * it goes), and the progress after each block in onStringEvent. BufferSize=n sets the block size.
 */
class StreamUploader
{
  private final UploadProgressListener listener;
  private InputStream input;
  private boolean writeToProgressEvent;
  private int bufferSize = 8192;

  public StreamUploader(UploadProgressListener listener)
  {
    this.listener = listener;
  }

  /** Sets an option given as "Name=Value" (WriteToProgressEvent, BufferSize). */
  public void setOption(String option)
  {
    int eq = option.indexOf('=');
    String name = (eq < 0 ? option : option.substring(0, eq)).trim();
    String value = eq < 0 ? "" : option.substring(eq + 1).trim();
    if (name.equalsIgnoreCase("WriteToProgressEvent"))
    {
      this.writeToProgressEvent = value.equalsIgnoreCase("true") || value.equals("1");
    }
    else if (name.equalsIgnoreCase("BufferSize"))
    {
      try
      {
        this.bufferSize = Math.max(1, Integer.parseInt(value));
      }
      catch (NumberFormatException e)
      {
        throw new DriverException(202, "Invalid BufferSize: " + value);
      }
    }
    else
    {
      throw new DriverException(201, "Unknown option: " + name);
    }
  }

  public void setInput(InputStream input)
  {
    this.input = input;
  }

  /** Reads the input to its end, reporting each block. */
  public void upload()
  {
    if (this.input == null)
    {
      throw new DriverException(203, "No input to upload.");
    }
    byte[] buffer = new byte[this.bufferSize];
    long total = 0;
    int blocks = 0;
    try
    {
      int n;
      while ((n = this.input.read(buffer)) >= 0)
      {
        if (n == 0)
        {
          continue;
        }
        byte[] block = new byte[n];
        System.arraycopy(buffer, 0, block, 0, n);
        if (this.writeToProgressEvent)
        {
          this.listener.onBytes(block, "StreamUploader", total + n, (int) total);
        }
        total += n;
        blocks++;
        this.listener.onStringEvent("Uploading", (int) total, n, "", new boolean[] { false });
      }
    }
    catch (IOException e)
    {
      throw new DriverException(e, 204, "Cannot read the upload input: " + e.getMessage());
    }
    this.listener.onTick(blocks);
  }
}
