/*
 * Compressing stream stage: fill pulls bytes from the inherited input and writes them into a
 * BitEncoder, which hands compressed chunks to onEncodedData and on to the attached StreamSink.
 * mode picks the step: 0 creates the encoder and starts pumping, 3 keeps pumping, 1 flushes and
 * moves to 2, and in mode 2 fill does nothing. fill returns 0 in every case, so output leaves only
 * through the sink.
 */
package ZenteVan;

class StreamEncoder
  extends InflaterStream
  implements EncodedDataListener
{
  private int windowSize = 16;
  private BitEncoder compressor = null;
  private StreamSink sink = null;
  
  public StreamEncoder(int windowSize)
  {
    this.windowSize = windowSize;
    
    this.mode = 0;
    this.engine = new CompressionEngine();
    reset();
  }
  
  public int fill(byte[] outBuffer, int off, int len)
    throws DriverException
  {
    try
    {
      switch (this.mode)
      {
      case 0: 
        this.mode = 3;
        // The encoder's buffer size follows the first request, or 4096 when len is 0 or less.
        this.compressor = new BitEncoder(null, this.windowSize, this, len > 0 ? len : 4096);
        break;
      case 1: 
        if (this.compressor == null) {
          // Flushing before any fill still creates an encoder so there is one to flush.
          this.compressor = new BitEncoder(null, this.windowSize, this, len);
        }
        this.compressor.flush();
        this.mode = 2;
        return 0;
      case 3: 
        break;
      default: 
        return 0;
      }
      if (!isDrained()) {
        // Copies bytes until readByte returns -1.
        for (;;)
        {
          int b = readByte();
          if (b == -1) {
            return 0;
          }
          this.compressor.write(b);
        }
      }
      return 0;
    }
    catch (Exception e)
    {
      // Any failure is reported as DriverException 104, and the cause is not kept.
      throw new DriverException(104, "Error encoding data.");
    }
  }
  
  public void setSink(StreamSink sink)
  {
    this.sink = sink;
  }
  
  public void onEncodedData(byte[] buffer, int start, int length)
  {
    if (this.sink != null) {
      try
      {
        this.sink.write(buffer, start, length);
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    }
    // totalIn grows by the length of each encoded chunk.
    this.totalIn += length;
  }
}
