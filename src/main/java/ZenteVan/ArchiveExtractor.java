package ZenteVan;

import static ZenteVan.SystemConstants.EMPTY_BYTES;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Decodes one gzip entry per extract call, or in mode 1 copies the source unchanged. The input
 * comes from archiveStream, archivePath or inputBytes, tried in that order.
 */
public class ArchiveExtractor extends BaseProcessor implements StreamSink 
{
  /** Index of the current entry in the archive. */
  private int entryIndex = 0;

  /** Set once the entry header has been read. */
  private boolean opened = false;

  /** The stream that decodes the archive. */
  private GzipStream decoder = null;
  
  /** Destination folder. */
  protected String targetPath = "";
  
  /**
   * Mode of operation: 0 decodes the archive, 1 copies the source to the
   * destination unchanged, with no decoding or decompression.
   */
  private int mode = 0;
  private InputStream inputStream = null;
  private byte[] inputBytes = null;
  private byte[] emptyBytes = EMPTY_BYTES;
  
  private boolean suggestCompressedName = false;
  private String fileComment = "";

  private String uncompressedName = "";
  private String compressedName = "";
  private long uncompressedSize = 0;

  /**
   * Creates new ArchiveExtractor
   */
  public ArchiveExtractor(Object handler, Object context) 
  {
    super(context);
    // A handler that does not implement ProgressCallback is ignored.
    if (handler instanceof ProgressCallback)
      progressCallback = (ProgressCallback)handler;
  }
  
  @Override
  public void write(byte[] bytes, int start, int len) {
    // Copies only the slice from start to start+len, so the receiver gets its own array sized to
    // the data.
    reportData(Arrays.copyOfRange(bytes,start,start+len),len,archivePath,processedBytes);
  }

  /**
   * Set the uncompressed name (gz file)
   */
  public void setUncompressedName(String name) throws DriverException 
  {
    if (isBusy())
      raiseError(125, "Component is busy.");

    uncompressedName = resolveName(name);
  }
  
  /**
   * Returns the compressed name (gz file) obtained after initialize
   */
  public String getCompressedName()
  {
    return compressedName;
  }
  
  /**
   * Set the compressed name. This is the filename to be created.
   * 
   * @param name an absolute or relative path to a file
   */
  public void setCompressedName(String name) throws DriverException 
  {
    if (state == 2)
      raiseBusy(name);

    compressedName = resolvePath(name);
  }

  private void raiseBusy(String name) throws DriverException
  {
    raiseError(125, "Component is busy.");
  }
  
  /**
   * Returns the decompressed size once the entry is open, otherwise the
   * size of the file named by the compressed name.
   * 
   * @return the size, or -1 if not available.
   */
  public long getDecompressedSize()
  {
    if ( opened )
    {
      return decoder.getExpectedCrc();
    }
    else
    {
      File srcFile = new File(getCompressedName());
      if ( srcFile.exists() )
        return srcFile.length();
    }
      
    return -1;
  }

  /**
   * Set a flag that specifies how data is treated: 0 decodes, 1 copies the
   * data to its destination without any decoding or decompression applied.
   * Other values are ignored.
   */
  public void setMode(int newMode)
  {
    if (newMode == 0 || newMode == 1)
      mode = newMode;
  }
  
  /**
   * Attempts to open the inputstream into a decoder if not already open
   * @throws DriverException upon an error
   */
  private void openStream() 
  {
    // An existing decoder is reused; a new one is made only after setArchiveFile or cleanup has
    // set it to null.
    if (decoder == null) 
    {
      try 
      {
        if (archiveStream != null)
        {
          decoder = new GzipStream(archiveStream);
          // Only a caller-supplied stream honours closeInput; streams opened here belong to the
          // decoder.
          decoder.setCloseUnderlying(closeInput);
        }
        else if (archivePath.length() > 0)
          decoder = new GzipStream(new FileInputStream(archivePath));
        else if ((inputBytes != null) && (inputBytes.length > 0))
          decoder = new GzipStream(new ByteArrayInputStream(inputBytes));
      }
      catch (IOException e) 
      {
        try 
        {
          if (decoder != null)
            decoder.close();
        }
        catch (IOException e1) 
        {
        }
        throw new DriverException(e);
      }
      
      // A fresh decoder starts at the first entry with no header read. If no source is set,
      // decoder stays null and only these fields change.
      entryIndex = 0;
      opened = false;
    }
  }
  
  /**
   * Returns true if the decoder has data left.
   * @return true if there is more data
   */
  public boolean hasData() 
  {
    // Open failures are swallowed here, so a missing or unreadable source just reports no data.
    try
    {
      openStream(); 
    }
    catch (DriverException e) 
    { 
    }
    
    boolean result = false;
    
    if (decoder != null)
    {
      // Data is left only while the decoder is not finished and still has bytes available.
      result = !decoder.isFinished();
      
      if (result)
        result = decoder.hasAvailable();
    }
    
    return result;
  }

  /**
   * Gets or sets the value of a property of this component.
   */
  @Override
  protected String handleProperty(Attribute attr) throws DriverException 
  {
    if (attr.nameIs("writetoprogressevent")) 
    {
      if (attr.isBare())
      {
        return getWriteToProgressEvent() + "";
      }
      
      boolean result = attr.getBoolean();
      
      setWriteToProgressEvent(result);
      return "";
    }

    if (attr.nameIs("FileComment"))
    {
      if (attr.isBare())
      {
        return this.fileComment;
      }
      
      this.fileComment = attr.getRawValue();
    }
    else if (attr.nameIs("FileDecompressedSize") && attr.isBare())
    {
      return getDecompressedSize() + "";
    }
    else if (attr.nameIs("SuggestCompressedName"))
    {
      if (attr.isBare())
      {
        return suggestCompressedName + "";
      }
    
      this.suggestCompressedName = attr.getBoolean();
    }
    
    else
    {
      // Unmatched names go to the base class, and so does an assignment to FileDecompressedSize.
      return super.handleProperty(attr);
    }
    
    return "";
  }

  /**
   * Sets the archive, drops any in-memory input and closes an open decoder.
   */
  @Override
  public void setArchiveFile(String value) throws DriverException 
  {
    // Pass to super first
    super.setArchiveFile(value);
    
    // A new archive file replaces in-memory input. The open decoder is closed so the next
    // openStream reads the new file.
    inputBytes = null;
    
    if (decoder != null)
    {
      try 
      {
        // Close abandoned stream
        decoder.close();
      }
      catch (IOException e)
      {
        throw new DriverException(e);
      }
      finally
      {
        // Cleared even when close fails, so a broken decoder is never reused.
        decoder = null;
      }
    }
  }

  /**
   * Set the target path for local filesystem access
   * 
   * @param newTargetPath
   *          the absolute or relative path to the destination folder,
   *          if blank, assumes current folder
   */
  public void setTargetPath(String newTargetPath) throws DriverException
  {
    targetPath = resolvePath(newTargetPath);
    
    // The separator is added only when the given path is non-empty and ends in neither '/' nor
    // '\'. For example, "out" gets one and "out/" does not.
    if (!newTargetPath.equals("") && !endsWithSeparator(newTargetPath))
      targetPath += fileSeparator;
  }

  protected boolean endsWithSeparator(String newTargetPath)
  {
    if (newTargetPath.length() == 0)
      return false;
    
    char ch = newTargetPath.charAt(newTargetPath.length() - 1);
    
    return (ch == '/' || ch == '\\');
  }

  /**
   * Extracts the file if state is ready.
   */
  public void extract() throws DriverException 
  {
    cancelled = false;
 
    // If we're busy, send an error
    if (isBusy()) 
    {
      raiseError(125, "Component is busy.");
    }
    
    if ((archiveStream == null) && archivePath.equals("") && ((inputBytes == null) || (inputBytes.length <= 0))) 
    {
      raiseError(119, "A valid archive stream or filename must be specified.");
    }
    
    // Handle copy-only mode
    if (mode == 1) 
    {
      // Copy mode returns before the try, so its errors reach the caller directly and skip
      // handleError and the state reset.
      copyToOutput();
      return;
    }
    
    try 
    {
      processedBytes = 0;
      // For stream or byte input archivePath is empty, and File("").length() gives 0.
      totalBytes = new File(archivePath).length();
      openStream();

      prepare();
      state = 3;
      
      boolean[] residual = {false};
      
      // beforeEntry can set residual[0] to skip this entry. The entry is then read through without
      // writing, so the decoder moves past it.
      beforeEntry(entryIndex, residual);
      
      if (residual[0]) 
      {
        // read through the current entry without writing it
        readStream(decoder, 0);
      }
      else
      {
        // the decoder was set during the openStream
        
        if (!targetPath.equals("")) 
        {
          File f = new File(targetPath);
          
          f.mkdirs();
        }
        
        String compressedFullPath = (targetPath.length() > 0) ? targetPath + compressedName : compressedName; 
        
        // If writeEntry returns false, the entry is still drained so the decoder ends up at the
        // end of the entry.
        if (!writeEntry(compressedFullPath, uncompressedName, decoder, decoder.getModifiedMillis(), 0, false, null))
          readStream(decoder, 0);
      }
      
      // the entry is not finished when cancelled
      if (!cancelled)
      {
        decoder.finish();
        decoder.resetInflater();
        // The index advances only for a completed entry, so a cancelled entry keeps its index.
        fireEntryEnd(entryIndex++);
        fireProgress(0);
      }
      
      state = 1;
      opened = false;
    } 
    catch (Exception e) 
    {
      try 
      {
        if (decoder != null)
        {
          decoder.close();
        }
      }
      catch (Exception e1) 
      {
      }
      
      handleError(e);
    } 
    finally 
    {
      // Runs on every exit, so state is 0 after extract whatever the outcome.
      state = 0;
    }
  }

  private void readStream(InputStream in, int attempt) throws IOException, DriverException
  {
    byte[] buffer = new byte[bufferSize];
    int len = 0;
    
    // A read of 0 bytes ends the loop, as end of stream does. The data read is discarded and only
    // progress is reported.
    while ((len = in.read(buffer, 0, buffer.length)) > 0) 
    {
      // Cancellation is checked after each read, so the chunk just read gets no progress event.
      if (cancelled)
        break;
      
      // The cast requires in to be a GzipStream.
      processedBytes = ((GzipStream)in).getBytesRead();
      
      fireProgress(0);
    }
  }

  /**
   * Called by the <code>extract</code> methods, this method calculates
   * filenames and prepares for unzipping or copying.
   * @throws DriverException if the archivePath has not been set
   */
  public void prepare() throws DriverException 
  {
    // If we're busy, send an error
    if (isBusy()) 
    {
      raiseError(125, "Component is busy.");
    }
    
    if ((archiveStream == null) && archivePath.equals("") && ((inputBytes == null) || (inputBytes.length <= 0))) 
    {
      raiseError(119, "A valid archive filename must be specified.");
    }
    
    try 
    {
      // Names are computed once per entry; extract clears opened again when it completes.
      if (opened)
        return; // open already done
      
      if (mode != 1) 
      {
        // try to open the stream and grab the name
        
        openStream();
        
        if (hasData())
        {
          decoder.setPushbackLength(pushbackLength);
        
          decoder.readHeader(suffix);
          
          this.fileComment = decoder.getComment();
          this.uncompressedName = decoder.getFileName();
          
          // When the header carries no file name, one is derived only if suggestCompressedName is
          // set.
          if ( ArrayUtils.isEmpty(uncompressedName) && suggestCompressedName)
            this.uncompressedName = computeZippedName();
          
          this.compressedName = computeUnzippedName();
          this.uncompressedSize = decoder.getModifiedMillis();
        }
        
        opened = true;
      } 
      else 
      {
        String root = "";
        
        if (this.archivePath.equals("")) 
        {
          if ((inputBytes == null) || (inputBytes.length <= 0))
            return;
          
          // In-memory input has no path to derive a name from, so a fixed name is used.
          root = "temp.uncompressed";
        } 
        else 
        {
          String baseName = fileNameOf(this.archivePath);
          
          // In mode 1, "a.tar.Z" gives "a.tar" and "a.bin" gives "a.bin.uncompressed". The ".Z"
          // test is case-sensitive.
          if (baseName.endsWith(".Z")) 
          {
            root = baseName.substring(0, baseName.lastIndexOf(".Z"));
          } 
          else
            root = baseName + ".uncompressed";
        }
        
        this.uncompressedName = this.compressedName = root;
        opened = true;
      }
    } 
    catch (IOException e) 
    {
      try 
      {
        if (decoder != null)
          decoder.close();
      }
      catch (IOException e2) 
      {
      }
      
      decoder = null;
      throw new DriverException(e);
    }
  }

  /**
   * Returns the file name of compressedName if it is set. Otherwise it uses archivePath without
   * ".gz", and failing that archivePath + ".zipped". For example, "dir/data.gz" gives "data".
   */
  private String computeZippedName()
  {
    String zipName = archivePath + ".zipped";
    
    if (!compressedName.equals(""))
      zipName = compressedName;
    else if ((archivePath.length() > 4) 
        && (archivePath.toLowerCase()).endsWith(".gz")) {
      // The length test needs a name before ".gz": "ab.gz" gives "ab", but "a.gz" falls back to
      // the ".zipped" name. ".GZ" matches too, since only the lowercased copy is tested.
      zipName = archivePath.substring(0, archivePath.length() - 3);
    }
    
    return fileNameOf(zipName);
  }

  /**
   * For "logs.gz", entry 0 gives "logs" and entry 2 gives "logs.2". For "a.gz", entry 2 gives
   * "a.gz.2.unzipped".
   */
  private String computeUnzippedName()
  {
    String unzipName = archivePath + "." + entryIndex + ".unzipped";
    
    if (!uncompressedName.equals(""))
      unzipName = uncompressedName;
    else if ((archivePath.length() > 4) 
        && (archivePath.toLowerCase()).endsWith(".gz")) {
      unzipName = archivePath.substring(0, archivePath.length() - 3)
          + (entryIndex > 0 ? "." + entryIndex : "");
    }
    
    return fileNameOf(unzipName);
  }

  /*
   * Called by {@link #extract() extract} to copy the source unchanged to a
   * file in the target path.
   */
  private void copyToOutput() throws DriverException 
  {
    // If we're busy, send an error
    if (isBusy()) 
    {
      raiseError(125, "Component is busy.");
    }
    
    if (archivePath.equals("") && ((inputBytes == null) || (inputBytes.length <= 0))) 
    {
      raiseError(119, "A valid archive filename must be specified.");
    }
    
    // prepare runs unless state is 1, so that compressedName is filled before the output file is
    // opened.
    if (state != 1) 
    {
      prepare();
    }
    
    OutputStream out = null;
    boolean closeCompressed = true;
    InputStream in = null;
    
    try 
    {
      if (archiveStream != null) 
      {
        in = archiveStream;
        // A caller-supplied stream is closed only if closeInput says so; streams opened here are
        // always closed.
        closeCompressed = closeInput;
      } 
      else if (!archivePath.equals("")) 
      {
        in = new FileInputStream(archivePath);
      } 
      else 
      {
        in = new ByteArrayInputStream(inputBytes);
      }
      
      out = new FileOutputStream(targetPath + compressedName);
    } 
    catch (IOException e) 
    {
      // Any failure opening the input or creating the output is reported as error 119.
      throw new DriverException(119, "Archive file " + archivePath + " was not found.");
    }
    
    try 
    {
      try
      {
        // available() is only an estimate, used for progress; it falls back to 0 if it fails.
        totalBytes = in.available();
      } 
      catch (Exception e)
      {
        totalBytes = 0;
      }
      StreamUtil.copy(in, out, progressCallback, totalBytes);
    } 
    catch (IOException e) 
    {
      throw new DriverException(e);
    } 
    finally 
    {
      // Close errors are ignored so they cannot replace an error from the copy.
      try 
      {
        if (closeCompressed && (in != null))
          in.close();
        
        if (out != null)
          out.close();
      } 
      catch (IOException e) 
      {
      }
    }
  }

  @Override
  protected void cleanup() 
  {
    if (decoder != null)
    {
      try
      {
        // Close abandoned stream
        decoder.close();
      }
      catch (Exception e)
      {
        throw new DriverException(e);
      }
      finally
      {
        // Cleared even when close throws, so a later call opens a fresh decoder.
        decoder = null;
      }
    }
  }

}
