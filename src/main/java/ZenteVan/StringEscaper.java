/*
 * Escapes bytes into C-style text: common control characters, quotes and backslash get named
 * escapes, printable ASCII passes through, and every other byte becomes a three-digit octal
 * escape. Byte strings, byte arrays and Java strings, the last encoded as UTF-8 first, all reach
 * one routine through the ByteSource adapter.
 */
package ZenteVan;

import com.google.protobuf.ByteString;

final class StringEscaper {
	static String escape(ByteSource input) {
		StringBuilder builder;
		int index;
		byte value;
		for(builder = new StringBuilder(input.size()), index = 0; index < input.size(); ++index) {
			value = input.byteAt(index);
			switch(value) {
				case 7:
					builder.append("\\a");
					break;
				case 8:
					builder.append("\\b");
					break;
				case 9:
					builder.append("\\t");
					break;
				case 10:
					builder.append("\\n");
					break;
				case 11:
					builder.append("\\v");
					break;
				case 12:
					builder.append("\\f");
					break;
				case 13:
					builder.append("\\r");
					break;
				case 34:
					builder.append("\\\"");
					break;
				case 39:
					builder.append("\\'");
					break;
				case 92:
					builder.append("\\\\");
					break;
				default:
					if (value >= 32 && value <= 126) {
						builder.append((char)value);
					} else {
						// three-digit octal escape
						builder.append('\\');
						// Bytes are signed, but masking keeps only the bits needed for each digit,
						// so byte 0xE9 (-23) gives 3, 5, 1, that is "\351".
						builder.append((char)(48 + (value >>> 6 & 3)));
						builder.append((char)(48 + (value >>> 3 & 7)));
						builder.append((char)(48 + (value & 7)));
					}
			}
		}

		return builder.toString();
	}

	static String escape(ByteString input) {
		final ByteString bytes = input;
		return escape(new ByteSource() {
			@Override
			public int size() {
				return bytes.size();
			}

			@Override
			public byte byteAt(int index) {
				return bytes.byteAt(index);
			}
		});
	}

	static String escape(byte[] input) {
		final byte[] bytes = input;
		return escape(new ByteSource() {
			@Override
			public int size() {
				return bytes.length;
			}

			@Override
			public byte byteAt(int index) {
				return bytes[index];
			}
		});
	}

	static String escape(String input) {
		// Non-ASCII characters become several octal escapes, one per UTF-8 byte, so "é" gives
		// "\303\251".
		return escape(ByteString.copyFromUtf8(input));
	}

	static String escapeQuotes(String input) {
		// Backslashes are doubled first, so the ones added before quotes are not doubled again; no
		// other character is escaped.
		return input.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	interface ByteSource {
		int size();

		byte byteAt(int index);
	}
}
