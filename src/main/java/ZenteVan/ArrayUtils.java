package ZenteVan;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

/**
 * Helpers on byte arrays and strings: copies, numbers as big-endian bytes, byte/string conversion
 * (single-byte ISO-8859-1 unless a charset is given), Base64/PEM, splitting and comparing text.
 */
public class ArrayUtils {

	// ------------------------------------------------------------ text tests

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True for null or "". */
	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	/** True when the text holds something other than white space. */
	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	/** Equal texts (both null counts as equal). */
	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Equal texts ignoring case (both null counts as equal). */
	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** The characters from begin to end (exclusive), the bounds kept within the text. */
	public static String substring(String s, int begin, int end) {
		if (s == null)
			return null;
		begin = Math.max(0, Math.min(begin, s.length()));
		end = Math.max(begin, Math.min(end, s.length()));
		return s.substring(begin, end);
	}

	/** The text without the given characters at its end. */
	public static String trimEnd(String s, char[] chars) {
		if (s == null)
			return null;
		int end = s.length();
		while (end > 0 && new String(chars).indexOf(s.charAt(end - 1)) >= 0)
			end--;
		return s.substring(0, end);
	}

	/**
	 * Splits the text at each delimiter; items are trimmed when asked and empty items kept
	 * only when asked.
	 */
	public static String[] split(String s, String delimiter, boolean trim, boolean keepEmpty) {
		if (s == null)
			return new String[0];
		ArrayList<String> items = new ArrayList<String>();
		int start = 0;
		while (true) {
			int i = delimiter.length() == 0 ? -1 : s.indexOf(delimiter, start);
			String item = i < 0 ? s.substring(start) : s.substring(start, i);
			if (trim)
				item = item.trim();
			if (keepEmpty || item.length() > 0)
				items.add(item);
			if (i < 0)
				break;
			start = i + delimiter.length();
		}
		return items.toArray(new String[0]);
	}

	/** Splits the text at each delimiter, keeping empty items. */
	public static String[] split(String s, String delimiter, boolean trim) {
		return split(s, delimiter, trim, true);
	}

	/** The value as a one-item array, or an empty array for no value. */
	public static String[] toArray(String value) {
		return isEmpty(value) ? new String[0] : new String[] { value };
	}

	/** Lower-case hexadecimal digits of the number. */
	public static String toHex(int value) {
		return Integer.toHexString(value);
	}

	/** Parses hexadecimal digits. */
	public static long parseHexLong(String hex) {
		return Long.parseUnsignedLong(hex.trim(), 16);
	}

	// ------------------------------------------------------------ bytes and strings

	private static Charset charset(String name) {
		return isEmpty(name) ? StandardCharsets.ISO_8859_1 : Charset.forName(name);
	}

	/** Each character as one byte (ISO-8859-1). */
	public static byte[] toBytes(String s) {
		return s == null ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** The text in the given charset (ISO-8859-1 when none). */
	public static byte[] stringToBytes(String s, String charsetName) {
		return s == null ? new byte[0] : s.getBytes(charset(charsetName));
	}

	/** Each byte as one character (ISO-8859-1). */
	public static String bytesToString(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.ISO_8859_1);
	}

	/** Each byte of the range as one character (ISO-8859-1). */
	public static String bytesToString(byte[] b, int offset, int length) {
		return new String(b, offset, length, StandardCharsets.ISO_8859_1);
	}

	/** The range decoded in the given charset (ISO-8859-1 when none). */
	public static String decodeBytes(byte[] b, int offset, int length, String charsetName) {
		return new String(b, offset, length, charset(charsetName));
	}

	/** The bytes decoded as UTF-8. */
	public static String decodeText(byte[] b) {
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------ byte arrays

	/** A copy of count bytes from start. */
	public static byte[] copyBytes(byte[] b, int start, int count) {
		return Arrays.copyOfRange(b, start, start + count);
	}

	/** Equal contents (both null counts as equal). */
	public static boolean areEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/** The number as 4 big-endian bytes. */
	public static byte[] intToBytes(int value) {
		return longToBytes(value, 4);
	}

	/** The number as size big-endian bytes. */
	public static byte[] numberToBytes(int value, int size) {
		return longToBytes(value, size);
	}

	/** The number as size big-endian bytes. */
	public static byte[] longToBytes(long value, int size) {
		byte[] out = new byte[size];
		for (int i = size - 1; i >= 0; i--) {
			out[i] = (byte) value;
			value >>= 8;
		}
		return out;
	}

	/** An unsigned big-endian number of length bytes. */
	public static long readBigEndian(byte[] b, int offset, int length) {
		long v = 0;
		for (int i = 0; i < length; i++)
			v = (v << 8) | (b[offset + i] & 0xFF);
		return v;
	}

	/** An unsigned little-endian number of length bytes. */
	public static long readLittleEndian(byte[] b, int offset, int length) {
		long v = 0;
		for (int i = length - 1; i >= 0; i--)
			v = (v << 8) | (b[offset + i] & 0xFF);
		return v;
	}

	/**
	 * The 16 bytes of a GUID in its text form; the first three groups are stored little-endian
	 * (as Windows and LDAP store them).
	 */
	public static String formatGuid(byte[] b) {
		StringBuilder sb = new StringBuilder(36);
		int[] order = { 3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15 };
		for (int i : order) {
			if (i < 0) {
				sb.append('-');
			} else {
				sb.append(Character.forDigit((b[i] >> 4) & 0x0F, 16));
				sb.append(Character.forDigit(b[i] & 0x0F, 16));
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------ encodings

	public static String toBase64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/** The URL-safe Base64 alphabet, padding kept. */
	public static String toBase64Url(byte[] b) {
		return Base64.getUrlEncoder().encodeToString(b);
	}

	/** The bytes as a PEM block with the given label, lines of 64 characters. */
	public static byte[] toPem(byte[] der, String label) {
		String body = Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(der);
		String pem = "-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n";
		return pem.getBytes(StandardCharsets.US_ASCII);
	}
}
