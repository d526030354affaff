package ZenteVan;

import java.io.IOException;
import java.io.OutputStream;

public class CircularBuffer  {
	byte[] buffer;
	int position;
	int limit = 0;
	int flushedPosition;
	OutputStream output;
	
	/** Initialize the whole buffer, reusing the allocated array when the size is unchanged. */
	public void setBufferSize(int bufferSize) {
		if (buffer == null || limit != bufferSize) {
			buffer = new byte[bufferSize];   
		}
		limit = bufferSize;
		position = 0;
		flushedPosition = 0;
	}

	public void setOutputStream(OutputStream stream)
		throws IOException {
		close();
		this.output = stream;
	}

	/** flush the remaining part of the buffer to the output stream
	 *  and detach the output stream
	 */
	public void close()
		throws IOException {
		flush();  
		this.output = null;
	}

	/** Discards the buffered window unless it should be retained. */
	public void setRetainWindow(boolean retainWindow) {
		if (!retainWindow) {
			flushedPosition = 0;
			position = 0;
		}
	}

	public void flush()
		throws IOException {
		// Bytes written since the last flush; none means nothing is written.
		int pending = position - flushedPosition;    
		if (pending == 0) return;
		output.write(buffer, flushedPosition, pending);        
		// Once the end of the array is reached, writing starts again at index 0.
		if (position >= limit) position = 0;  
		flushedPosition = position;     
	}

	public void copyFromHistory(final int distance, final int matchLength)
		throws IOException {
		// Distance 0 is the byte written last; e.g. position 2, distance 4, limit 8 reads from 5.
		int i = position - distance - 1;  
		if (i < 0) i += limit;          
		for(int n = matchLength; n != 0; n--) {
			if (i >= limit) i = 0;
			// Copying one byte at a time lets a match longer than its distance repeat bytes it has
			// just written.
			buffer[position++] = buffer[i++];
			if (position >= limit) flush();
		}			
	}

	public void writeByte(byte b)
		throws IOException {
		buffer[position++] = b;
		if (position >= limit) flush();            
	}

	public byte peekBack(int distance) {
		int j = position - distance - 1;
		if (j < 0) j += limit;  
		return buffer[j];
	}
}
