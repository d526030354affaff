package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompressedStream extends BaseSession {

  public static int MODE_NONE = 0;

  public static int MODE_GZIP = 1;

  public static int MODE_DEFLATE = 2;

  public int mode = MODE_NONE;

  private byte[] pendingInput = null;

  private String label = "";

  private Callback2 listener = null;

  private ByteArrayOutputStream outputBuffer = null;

  private OutputStream outputStream = null;

  private ByteArrayBufferInputStream inputBuffer = null;

  private InputDecoder inputStream = null;

  private boolean capturing = false;

  private ByteOutputBuffer capture = new ByteOutputBuffer();

  private ByteWindowReader converter;

  private int compressionLevel = 4;

  private boolean headerless = false;

  public CompressedStream(Object callback, 
                          Object session) {
    super(session);
    if (callback instanceof Callback2) {
      listener = (Callback2) callback;
    }
  }

  public void setCompressionLevel(int level) {
    compressionLevel = level;
  }

  public void setHeaderless(boolean headerless) {
    this.headerless = headerless;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  private InputDecoder openDecoder(InputStream stream) {
    try {
      InputDecoder decoder = null;
      
      if (mode == MODE_DEFLATE) {
        decoder = new GzipStream(stream);
      } else if (mode == MODE_GZIP) {
        decoder = new HeaderlessInflater(stream, false);
        ((HeaderlessInflater) decoder).setNoWrap(true);
      } else if (mode == MODE_NONE) {
        decoder = new InputDecoder(stream);
      }
      
      if (decoder != null) {
        decoder.setHeaderless(headerless);
      }
      return decoder;
    } catch (IOException ex) {
      throw new DriverException(ex);
    }
  }

  private OutputStream openEncoder(OutputStream stream) {
    ChunkedEncodingStream encoder = null;
    
    if (mode == MODE_DEFLATE) {
      encoder = new GzipEncoder(stream);
    } else if (mode == MODE_GZIP) {
      encoder = new HeaderlessDeflater(stream);
    } else if (mode == MODE_NONE) {
      encoder = new ChunkedEncodingStream(stream);
    }
    if (encoder != null) {
      encoder.setHeaderless(headerless);
      encoder.setLevel(compressionLevel);
    }
    return encoder;
  }

  public void finishOutput(boolean finish) throws DriverException {
    try {
      if (outputStream == null) {
        if (outputBuffer == null) {
          outputBuffer = new ByteArrayOutputStream();
        }
        outputStream = openEncoder(outputBuffer);
      }
      if (pendingInput != null && pendingInput.length > 0) {
        outputStream.write(pendingInput, 0, pendingInput.length);
        pendingInput = null;
      }
      if (finish) {
        outputStream.flush();
        outputStream.close();
        outputStream = null;
      }
      emitOutput(outputBuffer.toByteArray());
      if (finish) {
        outputBuffer = null;
      } else {
        outputBuffer.reset();
      }
    } catch (IOException ex) {
      throw new DriverException(ex);
    }
  }

  public void decodePending() throws DriverException {
    try {
      if (inputBuffer == null) {
        inputBuffer = new ByteArrayBufferInputStream();
      }
      
      if (converter == null) {
        if (MODE_DEFLATE == mode) {
          converter = new HeaderParser();
        } else if (MODE_GZIP == mode) {
          converter = new WindowedReader();
        } else {
          converter = new ByteWindowReader();
        } 
      } 
      // feed the leading bytes to the converter until it reports completion
      if (!converter.isComplete()) {
        int consumed = converter.consume(pendingInput, 0, pendingInput.length);

        if (converter.isComplete()) {
          inputBuffer.appendRange(pendingInput, consumed, pendingInput.length);
          pendingInput = null;
        } else {
          pendingInput = null;

          return;
        } 
      }  

      if (pendingInput != null && pendingInput.length > 0) {
        inputBuffer.append(pendingInput);
        pendingInput = null;
      }
      if (inputStream == null) {
        inputStream = openDecoder(inputBuffer);
        inputStream.setAllowIncomplete(true);
        inputStream.setNonBlocking(true);
      } 
      byte[] buf = new byte[1024 * 1024];
      while (inputStream.available() > 0) { 
        int read = inputStream.read(buf, 0, buf.length);
        if (read <= 0) {
          break;
        }
        emitDecoded(buf, 0, read);
      } 
      inputBuffer.discardRead();
    } catch (IOException ex) {
      throw new DriverException(ex);
    } 
  }

  public void reset() {
    headerless = true;
    compressionLevel = 4;
    mode = MODE_NONE;
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException e) {
        // ignore
      } 
      outputStream = null;
    } 
    if (outputBuffer != null) {
      try {
        outputBuffer.close();
      } catch (IOException e) {
        // ignore
      } 
      outputBuffer = null;
    } 
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (IOException e) {
        // ignore
      } 
      inputStream = null;
    } 
    if (inputBuffer != null) {
      try {
        inputBuffer.close();
      } catch (IOException e) {
        // ignore
      } 
      inputBuffer = null;
    } 
    converter = null;
    pendingInput = null;
    capture.clear();
    capturing = false;
  }

  public void setInput(byte[] input) {
    pendingInput = input;
  }

  private void emitOutput(byte[] data) {
    if (data != null && data.length > 0) {
      if (capturing) {
        capture.appendBytes(data);
      }
      if (listener != null) {
        listener.onWrite(data);
      }
    }
  }

  private void emitDecoded(byte[] data, int offset, int length) {
    if (data == null || data.length <= 0 || length <= 0) {
      return;
    }
    byte[] chunk = new byte[length];
    
    System.arraycopy(data, offset, chunk, 0, length);
    if (capturing) {
      capture.appendBytes(chunk);
    }
    if (listener != null) {
      listener.onRead(chunk);
    } 
  }

  @Override
  public void onError(int code, String message) {
    if (listener != null) {
      listener.onError(code, message);
    }
  }

  public void decodeAll() {
    try {
      capturing = true;
      capture.clear();
      decodePending();
    } finally {
      capturing = false;
    }
  }
}
