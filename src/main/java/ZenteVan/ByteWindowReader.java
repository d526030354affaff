package ZenteVan;

/**
 * ByteWindowReader manages a rolling window of bytes.  Incoming bytes are appended to the window, and
 * each time the requested number of bytes is available it is handed to onBytes().
 *
 * Once the bytes needed are read into the buffer, isComplete() returns true and the buffered data
 * can be read out from the window.
 */
class ByteWindowReader {
  // This is where the actual bytes are getting stored.
  private ByteOutputBuffer window;

  // The number of bytes needed for each captured value.
  private int remaining;

  // The position in the window buffer of the bytes we're looking for.
  private int position;

  /**
   * The window must exist before reset() runs, because reset() clears it.
   */
  public ByteWindowReader() {
    this.window = new ByteOutputBuffer();
    reset();
  }

  /**
   * @return true if no bytes are requested.
   */
  public boolean isComplete() {
    return this.remaining == 0;
  }

  /**
   * Reset returns the object back to its freshly constructed state.
   */
  public void reset() {
    window.clear();
    this.remaining = 0;
    this.position = 0;
  }

  /**
   * Sets the number of bytes needed to complete a read.  This also starts the capture for that region.
   * @param remaining - the number of bytes to being capturing.
   */
  public void setRemaining(int remaining) {
    this.remaining = remaining;
  }

  /**
   *
   * @param bytes - the source set of bytes to pull into the window buffer.
   * @param offsetBytes - the offset at which to start pulling data out of the source bytes
   * @param count - the number of bytes to pull
   * @return the number of bytes actually read out of the source buffer
   */
  public int consume(byte[] bytes, int offsetBytes, int count) {
    // curReadPos tracks how far into the caller's bytes the captures reach; the difference from
    // offsetBytes is returned.
    int curReadPos = offsetBytes;
    int numAvailable = count;

    // Append the bytes so that we can have a contiguous slice.
    this.window.appendBytes(bytes, offsetBytes, offsetBytes + count);

    // Capture values while we're in a data region that needs to be captured.
    while (this.remaining > 0 && numAvailable > 0) {
      // Bytes already in the window past the current capture start, including the bytes appended
      // just above.
      int windowAvailable = this.window.length() - this.position;
      if (this.remaining > windowAvailable) {
        // Whole chunk is part of the value.  Advance the buffer.
        curReadPos += numAvailable;
        numAvailable = 0;
        // Not enough data has been read yet to get the complete bytes.
        break;
      } else {
        // We have at least enough to satisfy the remaining for this block.
        // Advance to where the value requested  starts.
        int bytesUsed = numAvailable + (this.remaining + this.position) -  this.window.length();
        curReadPos += bytesUsed;
        numAvailable -= bytesUsed;
        int valueSize = this.remaining;
        // onBytes receives the window's own buffer, so the value is read from its contiguous copy,
        // not from the caller's array.
        onBytes(this.window.getBuffer(), this.position, valueSize);
        this.position += valueSize;
      }
    }

    // With remaining 0 the loop never runs, so this returns 0 even though the bytes were still
    // appended to the window.
    return curReadPos - offsetBytes;
  }

  /**
   * Called when remaining > 0 and when there are enough bytes available to complete the read of the value.
   * @param bytes - the buffer of bytes "rolled up" into a contiguous source buffer
   * @param startPos - the start location in the buffer of the data.
   * @param count - the number of bytes available starting at the start position.
   */
  public void onBytes(byte[] bytes, int startPos, int count) {
  }
}
