package ZenteVan;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The encoding of the parts of a JOSE object (JWS, JWE, JWT): base64url without padding
 * (RFC 7515, section 2). Decoding also takes standard base64, with or without padding.
 */
public class JoseEncoding
{
	/** The base64url text of the bytes. */
	public static String encode(byte[] data)
	{
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	/** The base64url text of the UTF-8 bytes of a text. */
	public static String encodeString(String text)
	{
		return encode(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Appends the base64url text of length bytes of data, from offset, to the output. */
	public static void encode(byte[] data, int offset, int length, ByteQueue output)
	{
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		output.append(encode(part));
	}

	/** Appends the base64url text of the UTF-8 bytes of a text to the output. */
	public static void encodeString(String text, ByteQueue output)
	{
		output.append(encodeString(text));
	}

	/**
	 * The bytes of a base64url (or base64) text.
	 *
	 * @throws IllegalArgumentException when the text is not base64
	 */
	public static byte[] decode(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '+')
			{
				sb.append('-');
			}
			else if (c == '/')
			{
				sb.append('_');
			}
			else if (c != '=' && !Character.isWhitespace(c))
			{
				sb.append(c);
			}
		}
		return Base64.getUrlDecoder().decode(sb.toString());
	}

	/** Appends the bytes of a base64url (or base64) text to the output. */
	public static void decodeString(String text, ByteQueue output)
	{
		output.append(decode(text));
	}
}
