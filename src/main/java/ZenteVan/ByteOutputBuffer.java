package ZenteVan;

/**
 * Growable byte buffer. length counts valid bytes, and the array may be larger. capacity is the
 * size clear() restores, not the current array size.
 */
class ByteOutputBuffer
{
	private boolean autoGrow = false;
	/**
	 * When set, the buffer grows by doubling its size instead of
	 * adding a quarter of the needed length.
	 */
	public void setAutoGrow(boolean autoGrow) {
		this.autoGrow = autoGrow;
	}

	private byte[] buffer;
	private int length;
	private int capacity;
	private String charset;

	// ------------------------------------------------------------

	ByteOutputBuffer() {
		this(256);
	}

	ByteOutputBuffer(byte[] bytes) {
		this(bytes, 0, bytes.length);
	}

	/**
	 * Starts with 256 bytes. A larger input replaces the array with a copy.
	 */
	ByteOutputBuffer(byte[] bytes, int start, int count) {
		this(256);
		setBytes(bytes, start, count);
	}

	ByteOutputBuffer(int initialCapacity) {
		buffer = new byte[initialCapacity];
		this.capacity = initialCapacity;
	}

	// ------------------------------------------------------------

	/**
	 * Sets the charset of the buffer.
	 * This value is used only for String-to-Bytes conversion when the content
	 * should be stored as single-byte string.
	 */
	public ByteOutputBuffer setCharset(String charset) {
		this.charset = charset;
		return this;
	}

	/** Clears the buffer leaving the capacity unchanged */
	public void clear() {
		length = 0;
		// Drops a grown array and restores one of capacity size. Content is not zeroed when the
		// sizes already match.
		if (buffer.length != capacity) {
			buffer = new byte[capacity];
		}
	}

	public void rewind() {
		// Keeps the current array and its bytes. Only the length is reset.
		length = 0;
	}

	public void setCapacity(int capacity) {
		// Takes effect at once through clear(), which discards the content.
		this.capacity = capacity;
		clear();
	}

	// ------------------------------------------------------------

	/** Sets the buffer content replace the existing one */
	public ByteOutputBuffer setBytes(byte[] bytes, int start, int count) {
		// The test is strictly greater, so a count equal to the array size also takes the copy
		// path.
		if (buffer.length > count) {
			System.arraycopy(bytes, start, buffer, 0, count);
		} else {
			buffer = ArrayUtils.copyBytes(bytes, start, count);
		}
		this.length = count;
		return this;
	}

	/** Sets the buffer content replace the existing one */
	public ByteOutputBuffer setBytes(byte[] bytes, int count) {
		return setBytes(bytes, 0, count);
	}

	/** Sets the buffer content replace the existing one */
	public ByteOutputBuffer setBytes(byte[] bytes) {
		return setBytes(bytes, bytes.length);
	}

	/** Sets the buffer content replace the existing one */
	public ByteOutputBuffer setString(String s) {
		return setBytes(ArrayUtils.stringToBytes(s, charset));
	}

	/**
	 * Set or append the buffer if empty. Otherwise only append content to the
	 * buffer. If buffer is empty, the new buffer is added to it,
	 * otherwise the new buffer is added at the end.
	 */
	public ByteOutputBuffer setOrAppend(byte[] bytes) {
		return (length == 0) ? setBytes(bytes) : appendBytes(bytes);
	}

	/**
	 * Set or append the buffer if empty. Otherwise only append content to the
	 * buffer. If buffer is empty, the new buffer is added to it,
	 * otherwise the new buffer is added at the end.
	 */
	public ByteOutputBuffer setOrAppend(byte[] bytes, int start, int count) {
		// appendBytes takes an end index, so start + count turns the count into one.
		return (length == 0) ? setBytes(bytes, start, count) : appendBytes(bytes, start, start + count);
	}

	/** Appends a string to this buffer */
	public ByteOutputBuffer appendString(String s) throws DriverException {
		return appendBytes(ArrayUtils.stringToBytes(s, charset));
	}

	/** Appends a byte array to this buffer */
	public ByteOutputBuffer appendBytes(byte[] bytes) {
		return appendBytes(bytes, 0, bytes.length);
	}

	// ------------------------------------------------------------

	/** Appends a subbyte array to this buffer from start position to end position */
	public ByteOutputBuffer appendBytes(byte[] bytes, int start, int end) {
		// A null array is ignored and leaves the buffer unchanged.
		if (bytes != null) {
			int cnt = end - start;

			ensureCapacity(cnt);

			System.arraycopy(bytes, start, buffer, length, cnt);
			length += cnt;
		}

		return this;
	}

	/** Appends a number (int) to this buffer */
	public ByteOutputBuffer appendInt(int i) {
		return appendBytes(ArrayUtils.intToBytes(i));
	}

	/** Appends a number (int) to this buffer */
	public ByteOutputBuffer appendShort(int i, int size) {
		return appendBytes(ArrayUtils.numberToBytes(i, size));
	}

	/** Appends a number (long) to this buffer */
	public ByteOutputBuffer appendLong(long l) {
		return appendBytes(ArrayUtils.longToBytes(l, 8));
	}

	/** Appends just one byte to the buffer */
	public ByteOutputBuffer appendByte(byte c) {
		ensureCapacity(1);
		buffer[length++] = c;
		return this;
	}

	/** Removes the range of bytes -> sub-buffer */
	public ByteOutputBuffer removeRange(int start, int endExclusive) {
		// Check the range
		if ((0 <= start) && (start < endExclusive) && (endExclusive <= length)) {
			// Move the rest
			System.arraycopy(buffer, endExclusive, buffer, start, length - endExclusive);
			// Empty or out-of-range ranges leave the buffer unchanged. Example: length 10,
			// removing [2,5) moves 5 bytes and leaves length 7.
			length -= endExclusive - start;
		}

		return this;
	}

	/** Inserts the bytes at the given position */
	public ByteOutputBuffer insertBytes(byte[] bytes, int position) {
		// Appending first grows the array. The old tail is then shifted right and the bytes are
		// copied into the gap. A position outside the range leaves them at the end.
		int restLength = length;
		appendBytes(bytes);
		// Check the range
		if ((0 <= position) && (position < length)) {
			// Move the rest
			System.arraycopy(buffer, position, buffer, position + bytes.length, restLength - position);
			System.arraycopy(bytes, 0, buffer, position, bytes.length);
		}

		return this;
	}

	/** Removes the sub-buffer from start position until the end */
	public ByteOutputBuffer removeFrom(int start) {
		return removeRange(start, length);
	}

	// ------------------------------------------------------------

	/**
	 * Replaces all occurrences of the pattern. Starts the search from
	 * given offset of this buffer and proceeds toward the end.
	 */
	public ByteOutputBuffer replaceFrom(byte[] pattern, byte[] replacement, int offset) {
		// An offset outside the content returns the buffer unchanged. The search resumes after
		// each inserted replacement, so a match inside it is not replaced again.
		if ((0 <= offset) && (offset < length)) {
			while (true) {
				int i = indexOfFrom(pattern, offset);
				if (i == -1) {
					return this;
				}
				int oldEnd = i + pattern.length;
				int newEnd = i + replacement.length;
				// Example: replacing 2 bytes with 5 gives add 3, so the tail moves 3 bytes right.
				int add = newEnd - oldEnd;
				
				// add is negative for a shorter replacement, and then no growth happens.
				ensureCapacity(add);

                // Move the rest of the buffer, so the rest won't be overwritten
                System.arraycopy(buffer, oldEnd, buffer, newEnd, length - oldEnd);

                // Overwrite the old match
                System.arraycopy(replacement, 0, buffer, i, replacement.length);

                offset = i + replacement.length ;
                this.length += add ;
			}
		}
		return this;
	}

	/**
	 * Replaces all occurrences of the pattern. Starts the search from
	 * the beginning of the buffer and proceeds toward the end.
	 * @see #replaceFrom
	 */
	public ByteOutputBuffer replaceAll(byte[] pattern, byte[] replacement) {
		return replaceFrom(pattern, replacement, 0);
	}

	// ------------------------------------------------------------

	private void ensureCapacity(int addCount) {
		// Example without autoGrow: length 100 plus 20 needs 120 and allocates 150. With autoGrow,
		// an array of 100 doubles to 200.
		int newLength = length + addCount ;
		if (buffer.length < newLength) {
			int newCapacity = newLength + (newLength / 4) ;
			if (autoGrow) {
				newCapacity = buffer.length ;
				while (newCapacity < newLength) {
					newCapacity *= 2 ;
				}
			}
			// OutOfMemoryError is rethrown as DriverException. The old array and length stay
			// unchanged.
			try {
				byte[] newBuffer = new byte[newCapacity] ;
				System.arraycopy(buffer, 0, newBuffer, 0, length) ;
				buffer = newBuffer ;
			} catch (OutOfMemoryError e) {
				throw new DriverException("Java heap space out of memory.");
			}
		}
	}
	
	// ------------------------------------------------------------
	
	/** Returns true if the this buffer starts with the given byte array */
	public boolean startsWith(byte[] array) {
		if (length < array.length) {
			return false;
		}
		for (int i = 0; i < array.length; i++) {
			if (buffer[i] != array[i]) {
				return false;
			}
		}
		return true;
	}
	
	/** Utility function - returns true if the given array starts with a given prefix */
	public static boolean arrayStartsWith(byte[] array, byte[] prefix) {
		if (array.length < prefix.length) {
			return false ;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (array[i] != prefix[i]) {
				return false ;
			}
		}
		return true ;
	}
	
	/** Utility function - returns true if the given array ends with a given postfix */
	public static boolean arrayEndsWith(byte[] array, byte[] postfix) {
		if (array.length < postfix.length) {
			return false ;
		}
		for (int i = 1; i <= postfix.length; i++) {
			if (array[array.length -i] != postfix[postfix.length -i]) {
				return false ;
			}
		}
		return true ;
	}

	// ------------------------------------------------------------

	/**
	 * Utility function - finds the beginning index of the first occurrence of
	 * the given pattern starting from the given offset, or returns -1 if not found.
	 */
	public static int arrayIndexOfFrom(byte[] array, byte[] pattern, int offset) {
		return arrayIndexOfRange(array, pattern, offset, array.length);
	}

	/**
	 * Utility function - finds the beginning index of the first occurrence of
	 * the given pattern in the range from the given offset to the end index
	 * (exclusive), or returns -1 if not found.
	 */
	public static int arrayIndexOfRange(byte[] array, byte[] pattern, int offset, int end) {
		// end becomes the last start index plus one. Example: end 10 with a 3-byte pattern allows
		// starts 0 to 7. An empty pattern is never found.
		end = end - pattern.length + 1;
		if ( (pattern.length == 0) || (end < 0) ) {
			return -1;
		}
		byte first = pattern[0];
		for (int i = offset; i < end; i++) {
			if (array[i] == first) {
				int j = 1;
				while (j < pattern.length) {
					if (array[i + j] != pattern[j]) {
						break;
					}
					j++;
				}
				if (j == pattern.length) {
					// Return the beginning position of the pattern
					return i;
				}
			}
		}
		// Not found
		return -1;
	}

	/**
	 * Utility function - finds the beginning index of the first occurrence of
	 * the given pattern starting from 0, or returns -1 if not found.
	 */
	public static int arrayIndexOf(byte[] array, byte[] pattern) {
		return arrayIndexOfRange(array, pattern, 0, array.length);
	}

	public int indexOfFrom(byte[] pattern, int offset) {
		return arrayIndexOfRange(buffer, pattern, offset, length);
	}

	public int indexOfRange(byte[] pattern, int offset, int end) {
		return arrayIndexOfRange(buffer, pattern, offset, end);
	}

	public int indexOf(byte[] pattern) {
		return arrayIndexOfRange(buffer, pattern, 0, length);
	}

	// ------------------------------------------------------------

	/**
	 * Utility function - finds the beginning index of the last occurrence of
	 * the given pattern, searching backward from the given offset down to the
	 * end position (exclusive), or returns -1 if not found.
	 */
	public static int arrayLastIndexOfRange(byte[] array, byte[] pattern, int offset, int end) {
		// Searches downward from the last start that fits. end is exclusive, so -1 includes index
		// 0. Example: offset 9 with a 3-byte pattern starts at 7.
		int start = offset - (pattern.length - 1);
		if ( (start < 0) ) {
			return -1;
		}
		byte first = pattern[0];
		for (int i = start; i > end ; i--) {
			if (array[i] == first) {
				int j = 1;
				while (j < pattern.length) {
					if (array[i + j] != pattern[j]) {
						break;
					}
					j++;
				}
				if (j == pattern.length) {
					// Return the beginning position of the pattern
					return i;
				}
			}
		}
		// Not found
		return -1;
	}

	/**
	 * Utility function - finds the last occurrence of the given pattern,
	 * returning its beginning position.
	 */
	public static int arrayLastIndexOf(byte[] array, byte[] pattern) {
		return arrayLastIndexOfRange(array, pattern, array.length - 1, -1);
	}

	/** Finds the last occurrence in the buffer */
	public int lastIndexOf(byte[] pattern) {
		return arrayLastIndexOfRange(buffer, pattern, length - 1, -1);
	}

	// ------------------------------------------------------------

	public byte byteAt(int index) {
		// The index is checked only against the array size, not against length.
		return buffer[index];
	}

	/** Returns the byte array containing current length (and content) */
	public byte[] toArray() {
		byte[] newBuffer = new byte[length];
		System.arraycopy(buffer, 0, newBuffer, 0, length);
		return newBuffer;
	}

	/**
	 * Returns the sub byte array from start position up to but
	 * not including end position.
	 */
	public byte[] subArray(int start, int end) {
		byte[] newBuffer = new byte[end - start];
		System.arraycopy(buffer, start, newBuffer, 0, end - start);
		return newBuffer;
	}

	/** Returns the sub byte array from start position to the end of the buffer */
	public byte[] subArrayFrom(int start) {
		return subArray(start, length);
	}

	/** Returns the byte length of the buffer */
	public int length() {
		return length;
	}

	public byte[] getBuffer() {
		// Returns the internal array itself. It may be longer than length, and later writes change
		// it.
		return buffer;
	}

	/**
	 * Compares two byte arrays.
	 * @param b0 first byte array
	 * @param b1 second byte array
	 * @return if <code>b0 is equal to b1</code> returns <code>true</code>.
	 */
	public static boolean arrayEquals(byte[] b0, byte[] b1) {
		// Two null arrays compare unequal.
		if ((b0 != null) && (b1 != null) && (b0.length == b1.length)) {
			for (int i = 0; i < b0.length; i++) {
				if (b0[i] != b1[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Compares a part of two byte arrays.
	 * @return true if both sections are equal.
	 */
	public static boolean arrayRegionEquals(byte[] b0, int off0, byte[] b1, int off1, int length) {
		// Negative offsets are clamped to zero. A region running past either end compares unequal.
		if ((b0 == null) || (b1 == null)) {
			return false;
		}
		if (off0 < 0) {
			off0 = 0;
		}
		if (off1 < 0) {
			off1 = 0;
		}
		if (((b0.length - off0) < length) || ((b1.length - off1) < length)) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (b0[off0 + i] != b1[off1 + i]) {
				return false;
			}
		}
		return true;
	}

	// ------------------------------------------------------------

	@Override
	public String toString() {
		// Ignores the charset. substring and asString use it.
		return ArrayUtils.bytesToString(buffer, 0, length);
	}

	public String substring(int begin, int end) {
		// end is exclusive, so end - begin bytes are decoded.
		return ArrayUtils.decodeBytes(buffer, begin, end-begin, charset);
	}

	/**
	 * Converts the byte array to a string using the current character set.
	 */
	public String asString() throws DriverException {
		return ArrayUtils.decodeBytes(buffer, 0, length, charset);
	}
}
