package ZenteVan;

/**
 * Compresses the incoming data with a chunked encoding stream.
 */
class DeflateCodec 
{
  /**
   * The four trailing bytes that toggleSyncMarker and addSyncMarker look for.
   */
  private static final byte[] syncFlushMarker = new byte[] { 0x00, 0x00, (byte) 0xff, (byte) 0xff };
  private DeflateOutput output = null;
  private ChunkedEncodingStream compressor = null;

  /**
   * Constructor.
   */
  public DeflateCodec()
  {
    output = new DeflateOutput();
    compressor = new ChunkedEncodingStream(output);
  }

  /**
   * Zips the specified data.
   */
  public byte[] compress(byte[] b, int off, int len, boolean finishing)
  {
    try
    {
      compressor.write(b, off, len);
      // The final chunk closes the compressor, so it must be the last call on this instance. Other
      // chunks are flushed so their bytes come back at once.
      if (finishing)
        compressor.close();
      else
        compressor.flush();
      return output.toByteArray();
    }
    catch (Exception ex)
    {
      // Failures are rethrown unchecked and carry the cause's message.
      throw new DriverException(0, "Failed to compress the data: "
        + DriverException.messageOf(ex));
    }
  }

  /**
   * Strips a trailing sync marker, or appends a zero byte if there is none.
   */
  public static byte[] toggleSyncMarker(byte[] b)
  {
    // Null and empty input are returned unchanged.
    if (b == null || b.length == 0)
      return b;

    if (ByteOutputBuffer.arrayEndsWith(b, syncFlushMarker))
    {
      // Example: a 10-byte array ending in the marker comes back as its first 6 bytes. One without
      // the marker comes back as 11 bytes ending in 0.
      return ArrayUtils.copyBytes(b, 0, b.length - 4);
    }
    else
    {
      byte[] t = new byte[b.length + 1];
      System.arraycopy(b, 0, t, 0, b.length);
      t[b.length] = 0;
      return t;
    }
  }

  /**
   * Appends the sync marker unless the data already ends with it.
   */
  public static byte[] addSyncMarker(byte[] b)
  {
    // Calling this twice adds the marker only once. Null is returned as is.
    if (b == null || ByteOutputBuffer.arrayEndsWith(b, syncFlushMarker))
      return b;

    byte[] t = new byte[b.length + 4];
    System.arraycopy(b, 0, t, 0, b.length);
    System.arraycopy(syncFlushMarker, 0, t, b.length, 4);
    return t;
  }
}
