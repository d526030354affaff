package ZenteVan;

/**
 * A codec object. This class provides a mechanism
 * to decode or encode a block of data through
 * its input and output streams.
 */
abstract class Coder 
{ 
    /**
     * Input stream holder
     */
    protected InStreamList inStreams = new InStreamList();
    /**
     * Output stream holder
     */
    protected OutputSinkList outStreams = new OutputSinkList();

    /**
     * Coder info.
     */
    private LzmaHeader coderInfo;

    /**
     * Coder name. 
     */
    protected String name;
    
    protected Coder(LzmaHeader coderInfo)
    {
        setCoderInfo(coderInfo);
    }

    /**
     * Builds the header from the id and throws a DriverException when LzmaHeader.forSize has none
     * for it.
     */
    protected Coder(long id)
    {
        coderInfo = LzmaHeader.forSize(id);
        if(coderInfo == null)
            throw new DriverException(
                "Not supported coder id:" + id);
        setCoderInfo(coderInfo);
    }
    
    /**
     * coderInfo must not be null: its version sizes the output holder and its numFilters sizes the
     * input holder.
     */
    public void setCoderInfo(LzmaHeader coderInfo)
    {
        this.coderInfo = coderInfo;
        // resize input/output stream holders
        outStreams.resize(coderInfo.version);
        inStreams.resize(coderInfo.numFilters);
    }

    public LzmaHeader getCoderInfo()
    {
        return coderInfo;
    }

    /**
     * Sets input stream.
     * @param index
     * @param inStream
     */
    public void setInStream(int index, StreamView inStream)
    {
        inStreams.set(index, inStream);
    }

    /**
     * Sets output stream.
     * @param index
     * @param outStream
     */
    public void setOutStream(int index, OutputSink outStream)
    {
        outStreams.set(index, outStream);
    }

    /**
     * Gets output stream at designated position.
     * @param index
     * @return
     */
    public OutputSink getOutStream(int index)
    {
        return outStreams.itemAt(index);
    }

    /**
     * Gets input stream at designated position.
     * @param index
     * @return
     */
    public StreamView getInStream(int index)
    {
        return inStreams.itemAt(index);
    }
    
    /**
     * Initializes coder.
     * @throws DriverException
     */
    public abstract void initialize() 
        throws DriverException;

    /**
     * Confirms that decoder has flushed all buffers into output stream
     */
    public void validateOutStreams()
    {
        // Only sinks with a positive size are checked, so those of zero or unknown size always
        // pass. Writing fewer bytes than the size throws.
        for(int i=0; i<outStreams.count(); i++)
        {
            OutputSink outStream = outStreams.itemAt(i);
            long fileSize;
            if((fileSize = outStream.getSize()) > 0)
            {
                if(outStream.getWritten() < fileSize)
                {
                    throw new DriverException("Code error");
                }
            }
        }
    }

    /**
     * Public method allows setting compression parameters,
     * such as dictionary size, etc.
     * @param specificPropertiesIn
     */
    public void setCoderProperties(
        byte[] specificPropertiesIn)
    {
        // no implementation
    }
    
    /**
     * Indicates whether the coder is finishable (default: false).
     * @return
     */
    public boolean isFinishable()
    {
        return false;
    }
    
    /**
     * Sets coder name
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Returns the number of output streams (default: 1)
     * @return
     */
    public int getThreadCount()
    {
        // The holder is created with the object, so this returns the output stream count, not the
        // default of 1.
        if(outStreams != null)
        {
            return outStreams.count();
        }
        
        return 1;
    }

    /**
     * Creates the coder for the given coder info,
     * or returns null when the id is not supported.
     */
    public static Coder createCoder(LzmaHeader coderInfo, 
        boolean encode)
    {
        Coder coder = null;
        // Coders are chosen by matching dictionarySize against fixed ids. Both the 197633 branch
        // and an unmatched id return null.
        if(196865L == coderInfo.dictionarySize)
        {
            coder = encode ? 
                new LzmaEncoder() :
                new LzmaDecoder();                 
        }
        else if(33L == coderInfo.dictionarySize)
        {
            coder = encode ? 
                new Lzma2Encoder() :
                new Lzma2Decoder();                
        }
        else if(197633L == coderInfo.dictionarySize)
        {
            // no coder for this id; null is returned
        }
        else if(50528515L == coderInfo.dictionarySize)
        {
            // Both filter branches pass the whole coderInfo to the filter coder, not just an id.
            coder = new FilterCoder(encode, coderInfo); 
        }
        else if(3L == coderInfo.dictionarySize)
        {
            coder = new FilterCoder(encode, coderInfo); 
        }
        else if(262658L == coderInfo.dictionarySize)
        {
            coder = new StreamCompressor(encode);
        }
        else if(0L == coderInfo.dictionarySize)
        {
            coder = new StreamCopier();
        }
        else if(262408L == coderInfo.dictionarySize)
        {
            coder = new DeflateCoder(encode);
        }
        else if(116459265L == coderInfo.dictionarySize)
        {
            coder = new AesCoder(encode);
        }
        else
        {
             // Returns here so properties are never applied to a missing coder.
             return null;
        }
        // Only a built coder gets the header's properties. The base class ignores them unless a
        // subclass overrides setCoderProperties.
        if(coder != null)
            coder.setCoderProperties(coderInfo.properties);
        return coder;
    }
}
