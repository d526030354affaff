package ZenteVan;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.Vector;

/**
 * MIME header text: reading a header block into MimeHeaders (folded lines joined), writing
 * them back, and decoding RFC 2047 encoded words (=?charset?B|Q?text?=).
 */
public final class HeaderUtil
{
	private HeaderUtil()
	{
	}

	/** Adds to the vector a MimeHeader for each header of the text; lines without a colon are skipped. */
	public static void parse(Vector headers, String text)
	{
		if (text == null)
			return;
		String[] lines = text.split("\r\n|\n|\r");
		StringBuilder header = null;
		for (int i = 0; i <= lines.length; i++)
		{
			String line = i < lines.length ? lines[i] : "";
			if (i < lines.length && header != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t'))
			{
				header.append(' ').append(line.trim());
				continue;
			}
			if (header != null)
			{
				int colon = header.indexOf(":");
				if (colon > 0)
					headers.add(new MimeHeader(header.substring(0, colon), header.substring(colon + 1)));
				header = null;
			}
			if (i < lines.length && line.length() > 0)
				header = new StringBuilder(line);
		}
	}

	/** The header block: a "Name: value" line for each header, each ended by CRLF. */
	public static String join(Vector headers)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < headers.size(); i++)
			sb.append(headers.get(i).toString()).append("\r\n");
		return sb.toString();
	}

	/** The text with its encoded words decoded; whitespace between two encoded words is dropped. */
	public static String decodeWord(String text)
	{
		if (text == null || text.indexOf("=?") < 0)
			return text;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		boolean lastEncoded = false;
		while (i < text.length())
		{
			int start = text.indexOf("=?", i);
			int q1 = start < 0 ? -1 : text.indexOf('?', start + 2);
			int q2 = q1 < 0 ? -1 : text.indexOf('?', q1 + 1);
			int end = q2 < 0 ? -1 : text.indexOf("?=", q2 + 1);
			if (end < 0)
			{
				sb.append(text.substring(i));
				break;
			}
			String between = text.substring(i, start);
			if (!(lastEncoded && between.trim().length() == 0))
				sb.append(between);
			String charset = text.substring(start + 2, q1);
			int star = charset.indexOf('*');
			if (star >= 0)
				charset = charset.substring(0, star);
			String mode = text.substring(q1 + 1, q2);
			String word = text.substring(q2 + 1, end);
			try
			{
				byte[] bytes;
				if (mode.equalsIgnoreCase("B"))
					bytes = Base64.getMimeDecoder().decode(word);
				else if (mode.equalsIgnoreCase("Q"))
					bytes = decodeQ(word);
				else
					throw new IllegalArgumentException(mode);
				sb.append(new String(bytes, Charset.forName(charset)));
				lastEncoded = true;
			}
			catch (IllegalArgumentException e)
			{
				// not a valid encoded word: kept as written
				sb.append(text, start, end + 2);
				lastEncoded = false;
			}
			i = end + 2;
		}
		return sb.toString();
	}

	private static byte[] decodeQ(String word)
	{
		ByteQueue out = new ByteQueue();
		for (int i = 0; i < word.length(); i++)
		{
			char c = word.charAt(i);
			if (c == '_')
				out.add((byte) ' ');
			else if (c == '=' && i + 2 < word.length())
			{
				out.add((byte) Integer.parseInt(word.substring(i + 1, i + 3), 16));
				i += 2;
			}
			else
				out.add((byte) c);
		}
		return out.getBytes();
	}
}
