package ZenteVan;

/** Allows one to read through compressed content. */
class CompressedDataReader extends AsnCodecBase
{  
  /**
     Creates a new instance of the class.
  */
  public CompressedDataReader() 
  {
    tag = 4;
  }
  
  /**
     Creates a new instance of the class with a specified ByteWriter.
  */
  public CompressedDataReader(ByteWriter w) 
  {
    tag = 4;
		sink = w;
		bytesWritten = 0;
	}

  /**
  Reads the content from the data and writes it to the sink.

  @param data The byte array containing the data.
  @param index The index in the byte array to begin processing.
  @return The index at which reading stopped.
*/
	@Override
	public int decode(byte[] data, int index) throws As3Exception
  {

		// Nothing left to do...
		if (complete) return index;

		AsnReader reader = new AsnReader(data, index);
		
		// -2 means the length has not been read yet. If the header is incomplete, index is
		// returned so the caller can retry with more data.
		if (blockLength == -2)
    {
			try 
      {
				reader.readTag();
				blockLength = reader.readLength();
			}
			catch (Exception e)
      {
				return index;
			}
		}
		
		// Indefinate block length.
		if (blockLength == -1) 
    {
			// -1 is an indefinite length: chunks are read until end-of-contents, and the +2 below
			// skips its two-byte marker.
			while (!reader.isEndOfContents()) 
      {
				try
        {
					index = reader.getPosition();
					byte[] buffer = reader.readOctets();
					bytesWritten += buffer.length;
					sink.write(buffer, 0, buffer.length);
				}
				catch(Exception e) 
        {
					// Returns the start of the failed chunk so it is read again on the next call;
					// chunks already written to the sink stay written.
					return index;
				}
			}
			complete = true;
			return reader.getPosition()+2;
		}	
		// Defined block length.
		else
    {
			// consumed counts encoded bytes, chunk headers included, against blockLength.
			while (!(consumed >= blockLength)) 
      {
				try 
        {
					index = reader.getPosition();
					byte[] buffer = reader.readOctets();

					int workingIndex = reader.getPosition();
					consumed += (workingIndex - index);
					
					bytesWritten += buffer.length;
					sink.write(buffer, 0, buffer.length);
				}
				catch (Exception e)
        {
					return index;
				}
			}
		}
		
		complete = true;
		return reader.getPosition();
	}

  /**
    Not supported; always throws.

    @param buffer The output buffer
   */
	@Override
	public void encode(AsnWriter buffer) throws As3Exception
  {
		// Encoding is not supported; this always throws with code 702.
		throw new As3Exception(702, "CompressedDataContent.append() is not supported.");
  }

  ByteWriter sink = null;
  int bytesWritten = 0;

  private long blockLength = -2;
  private long consumed = 0;
} // End CompressedDataReader Class
