package ZenteVan;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer that is also read and edited as UTF-8 text. Lengths and positions
 * count bytes.
 */
public class ByteQueue {

	private byte[] buf = new byte[64];
	private int len;

	public ByteQueue() {
	}

	// ------------------------------------------------------------ bytes

	public int length() {
		return len;
	}

	public int size() {
		return len;
	}

	public void clear() {
		len = 0;
	}

	/** A queue of its own with the same content. */
	public ByteQueue copy() {
		ByteQueue copy = new ByteQueue();
		copy.append(getBytes());
		return copy;
	}

	/** A copy of the content. */
	public byte[] getBytes() {
		return Arrays.copyOf(buf, len);
	}

	public void add(byte b) {
		ensure(1);
		buf[len++] = b;
	}

	/** Adds the first count bytes of the array. */
	public void add(byte[] b, int count) {
		append(b, 0, count);
	}

	public void append(byte[] b) {
		if (b != null)
			append(b, 0, b.length);
	}

	private void append(byte[] b, int offset, int count) {
		ensure(count);
		System.arraycopy(b, offset, buf, len, count);
		len += count;
	}

	private void ensure(int more) {
		if (len + more > buf.length)
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, len + more));
	}

	// ------------------------------------------------------------ text

	public String getText() {
		return new String(buf, 0, len, StandardCharsets.UTF_8);
	}

	public String asString() {
		return getText();
	}

	public String getString() {
		return getText();
	}

	public void setText(String text) {
		len = 0;
		append(text);
	}

	public void set(String text) {
		setText(text);
	}

	public void append(String text) {
		if (text != null)
			append(utf8(text));
	}

	public void appendChar(char c) {
		append(String.valueOf(c));
	}

	/** Appends the number in decimal digits. */
	public void appendInt(int value) {
		append(Integer.toString(value));
	}

	public boolean equalsText(String text) {
		return getText().equals(text);
	}

	public boolean startsWith(String text) {
		byte[] p = utf8(text);
		return p.length <= len && indexOfFrom(p, 0) == 0;
	}

	public boolean endsWith(String text) {
		byte[] p = utf8(text);
		return p.length <= len && indexOfFrom(p, len - p.length) == len - p.length;
	}

	/** True when the whole text matches the regular expression. */
	public boolean matches(String regex) {
		return getText().matches(regex);
	}

	/** The byte position of the first occurrence, or -1. */
	public int indexOf(String text) {
		return indexOfFrom(text, 0);
	}

	/** The byte position of the first occurrence at or after start, or -1. */
	public int indexOfFrom(String text, int start) {
		return indexOfFrom(utf8(text), start);
	}

	private int indexOfFrom(byte[] p, int start) {
		for (int i = Math.max(0, start); i + p.length <= len; i++) {
			int j = 0;
			while (j < p.length && buf[i + j] == p[j])
				j++;
			if (j == p.length)
				return i;
		}
		return -1;
	}

	/** Replaces every occurrence of the text. */
	public void replace(String oldText, String newText) {
		byte[] p = utf8(oldText);
		if (p.length == 0)
			return;
		byte[] r = utf8(newText == null ? "" : newText);
		byte[] src = getBytes();
		len = 0;
		int i = 0;
		while (i < src.length) {
			int at = indexIn(src, p, i);
			if (at < 0) {
				append(src, i, src.length - i);
				break;
			}
			append(src, i, at - i);
			append(r);
			i = at + p.length;
		}
	}

	private static int indexIn(byte[] src, byte[] p, int start) {
		for (int i = start; i + p.length <= src.length; i++) {
			int j = 0;
			while (j < p.length && src[i + j] == p[j])
				j++;
			if (j == p.length)
				return i;
		}
		return -1;
	}

	/** Removes white space and control bytes from both ends. */
	public void trim() {
		int start = 0;
		int end = len;
		while (start < end && (buf[start] & 0xFF) <= ' ')
			start++;
		while (end > start && (buf[end - 1] & 0xFF) <= ' ')
			end--;
		keep(start, end);
	}

	/** Removes the first count bytes. */
	public void removeLeading(int count) {
		keep(Math.min(Math.max(count, 0), len), len);
	}

	/** Keeps only the bytes from start to end (exclusive). */
	public void substring(int start, int end) {
		start = Math.min(Math.max(start, 0), len);
		keep(start, Math.min(Math.max(end, start), len));
	}

	private void keep(int start, int end) {
		System.arraycopy(buf, start, buf, 0, end - start);
		len = end - start;
	}

	/** A hex dump of the content: offset, 16 bytes in hex, and the printable characters. */
	public String dump() {
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < len; row += 16) {
			sb.append(String.format("%08X  ", row));
			for (int i = row; i < row + 16; i++)
				sb.append(i < len ? String.format("%02X ", buf[i] & 0xFF) : "   ");
			sb.append(' ');
			for (int i = row; i < row + 16 && i < len; i++) {
				int c = buf[i] & 0xFF;
				sb.append(c >= 32 && c < 127 ? (char) c : '.');
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getText();
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
