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
    
    this.state = 0;
    this.queue = new ByteQueue();
    initialize();
  }
  
  public int process(byte[] in, int s, int e)
    throws DriverException
  {
    try
    {
      switch (this.state)
      {
      case 0: 
        this.state = 3;
        this.compressor = new BitEncoder(null, this.windowSize, this, e > 0 ? e : 4096);
        break;
      case 1: 
        if (this.compressor == null) {
          this.compressor = new BitEncoder(null, this.windowSize, this, e);
        }
        this.compressor.flush();
        this.state = 2;
        return 0;
      case 3: 
        break;
      default: 
        return 0;
      }
      if (!isDone()) {
        for (;;)
        {
          int b = nextByte();
          if (b == -1) {
            return 0;
          }
          this.compressor.write(b);
        }
      }
      return 0;
    }
    catch (Exception e2)
    {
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
      catch (Exception localException) {}
    }
    this.bytesWritten += length;
  }
}
