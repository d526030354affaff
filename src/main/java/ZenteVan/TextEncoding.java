package ZenteVan;

import java.nio.charset.StandardCharsets;

/**
 * The character set XML text is written out in (UTF-8, the XML default).
 */
final class TextEncoding
{
	private TextEncoding()
	{
	}

	public static byte[] toBytes(String text)
	{
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}
}
