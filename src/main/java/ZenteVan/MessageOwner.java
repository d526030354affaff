package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

/**
 * A multipart MIME message and the owner of its parts: encode writes MimeParts as a multipart
 * body between boundary lines, each part with its headers and its content in its transfer
 * encoding (base64, quoted-printable or as is); decode reads such a body back into MimeParts,
 * whose content is decoded from the message when first asked for (saveContent). Parts read get
 * the owner's default name and charset; file names in them are made safe when encodeFileNames.
 */
public class MessageOwner
{
	private String defaultName = "";
	private String defaultCharset = "UTF-8";
	private boolean encodeFileNames = true;
	private boolean quotedBoundary = false;
	private String boundary = "";
	private byte[] message = SystemConstants.EMPTY_BYTES;

	public String getDefaultName()
	{
		return defaultName;
	}

	public void setDefaultName(String value)
	{
		defaultName = value == null ? "" : value;
	}

	public String getDefaultCharset()
	{
		return defaultCharset;
	}

	public void setDefaultCharset(String value)
	{
		defaultCharset = value == null ? "" : value;
	}

	public boolean isEncodeFileNames()
	{
		return encodeFileNames;
	}

	public void setEncodeFileNames(boolean value)
	{
		encodeFileNames = value;
	}

	/** Whether boundaries in headers are left unquoted (see MimePart.buildContentTypeParams). */
	public boolean isQuotedBoundary()
	{
		return quotedBoundary;
	}

	public void setQuotedBoundary(boolean value)
	{
		quotedBoundary = value;
	}

	/** The boundary of the message last encoded or decoded. */
	public String getBoundary()
	{
		return boundary;
	}

	public void setBoundary(String value)
	{
		boundary = value == null ? "" : value;
	}

	/** The Content-Type of the message: multipart/subtype with its boundary. */
	public String getContentType(String subtype)
	{
		return "multipart/" + subtype + "; boundary=\"" + boundary + "\"";
	}

	// ------------------------------------------------------------ building

	/** The multipart body of the parts; a boundary is made when none is set. */
	public byte[] encode(MimePart[] parts)
	{
		if (boundary.length() == 0)
			boundary = "----=_Part_" + Long.toHexString(Double.doubleToLongBits(Math.random())) + "_" + System.nanoTime();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			for (int i = 0; i < parts.length; i++)
			{
				MimePart part = parts[i];
				out.write(ascii("--" + boundary + "\r\n"));
				out.write(ascii(part.getHeaderText()));
				out.write(ascii("\r\n"));
				out.write(encodeBody(contentOf(part), part.getEncodingIndex()));
				out.write(ascii("\r\n"));
			}
			out.write(ascii("--" + boundary + "--\r\n"));
		}
		catch (IOException e)
		{
			throw new DriverException(e, 605, "Cannot encode the message: " + e.getMessage());
		}
		message = out.toByteArray();
		return message;
	}

	private static byte[] contentOf(MimePart part) throws IOException
	{
		InputStream in = part.getInputStream();
		if (in == null && part.filePath.length() > 0 && part.content.length == 0)
			in = new FileInputStream(part.filePath);
		if (in == null)
			return part.getContent();
		try
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) > 0)
				buf.write(chunk, 0, n);
			return buf.toByteArray();
		}
		finally
		{
			if (part.getInputStream() == null)
				in.close();
		}
	}

	private static byte[] encodeBody(byte[] data, int encoding)
	{
		if (encoding == 2)
			return Base64.getMimeEncoder(76, new byte[] { '\r', '\n' }).encode(data);
		if (encoding == 1)
			return ascii(encodeQuotedPrintable(data));
		return data;
	}

	/** Quoted-printable (RFC 2045): lines of at most 76 characters, soft breaks with "=". */
	static String encodeQuotedPrintable(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		int lineLength = 0;
		for (int i = 0; i < data.length; i++)
		{
			int b = data[i] & 0xff;
			if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n')
			{
				sb.append("\r\n");
				lineLength = 0;
				i++;
				continue;
			}
			boolean lineEnd = i + 1 >= data.length || data[i + 1] == '\r';
			String piece;
			if ((b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd))
				piece = String.valueOf((char) b);
			else
				piece = String.format("=%02X", b);
			if (lineLength + piece.length() > 75)
			{
				sb.append("=\r\n");
				lineLength = 0;
			}
			sb.append(piece);
			lineLength += piece.length();
		}
		return sb.toString();
	}

	// ------------------------------------------------------------ reading

	/**
	 * Reads a multipart body into its parts. With no boundary given, the first line starting
	 * with "--" gives it. The parts' contents stay in the message until asked for.
	 */
	public MimePart[] decode(byte[] body, String boundaryValue)
	{
		message = body == null ? SystemConstants.EMPTY_BYTES : body;
		String text = new String(message, StandardCharsets.ISO_8859_1);
		if (ArrayUtils.isNullOrEmpty(boundaryValue))
		{
			int dash = text.startsWith("--") ? 0 : text.indexOf("\n--");
			if (dash < 0)
				throw new DriverException(604, "The message has no boundary line.");
			int from = dash == 0 ? 2 : dash + 3;
			int eol = text.indexOf('\n', from);
			boundaryValue = text.substring(from, eol < 0 ? text.length() : eol).trim();
		}
		boundary = boundaryValue;
		String delimiter = "--" + boundary;
		Vector parts = new Vector();
		int at = boundaryAt(text, delimiter, 0);
		if (at < 0)
			throw new DriverException(604, "The boundary " + boundary + " is not found in the message.");
		while (true)
		{
			int afterDelimiter = at + delimiter.length();
			if (text.startsWith("--", afterDelimiter))
				break;
			int partStart = text.indexOf('\n', afterDelimiter);
			if (partStart < 0)
				break;
			partStart++;
			int next = boundaryAt(text, delimiter, partStart);
			if (next < 0)
				throw new DriverException(604, "The message ends before its closing boundary.");
			// the line break before the boundary line belongs to the boundary
			int partEnd = next;
			if (partEnd > partStart && text.charAt(partEnd - 1) == '\n')
				partEnd--;
			if (partEnd > partStart && text.charAt(partEnd - 1) == '\r')
				partEnd--;
			int headerEnd = text.indexOf("\r\n\r\n", partStart);
			int sepLength = 4;
			int lf = text.indexOf("\n\n", partStart);
			if (headerEnd < 0 || (lf >= 0 && lf < headerEnd))
			{
				headerEnd = lf;
				sepLength = 2;
			}
			if (text.startsWith("\r\n", partStart) || text.startsWith("\n", partStart))
			{
				headerEnd = partStart;
				sepLength = text.startsWith("\r\n", partStart) ? 2 : 1;
			}
			MimePart part = new MimePart(false, this);
			if (headerEnd < 0 || headerEnd > partEnd)
			{
				part.bodyStart = partStart;
				part.bodyLength = partEnd - partStart;
			}
			else
			{
				part.setHeadersFromString(text.substring(partStart, headerEnd));
				part.bodyStart = Math.min(headerEnd + sepLength, partEnd);
				part.bodyLength = partEnd - part.bodyStart;
			}
			parts.add(part);
			at = next;
		}
		MimePart[] result = new MimePart[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Where a boundary line starts (at the start of the text or of a line), or -1. */
	private static int boundaryAt(String text, String delimiter, int from)
	{
		int i = text.indexOf(delimiter, from);
		while (i >= 0 && i > 0 && text.charAt(i - 1) != '\n')
			i = text.indexOf(delimiter, i + 1);
		return i;
	}

	/**
	 * Decodes a part's body from the message into its content; toFile also writes it to a
	 * temporary file named after the part, which becomes the part's file.
	 */
	public void saveContent(MimePart part, boolean toFile)
	{
		int start = (int) Math.max(0, part.bodyStart);
		int length = (int) Math.max(0, Math.min(part.bodyLength, message.length - start));
		byte[] raw = new byte[length];
		System.arraycopy(message, start, raw, 0, length);
		int encoding = part.getEncodingIndex();
		byte[] data;
		if (encoding == 2)
			data = Base64.getMimeDecoder().decode(raw);
		else if (encoding == 1)
			data = decodeQuotedPrintable(raw);
		else
			data = raw;
		part.content = data;
		if (!toFile)
			return;
		try
		{
			String name = part.getFileName().length() > 0 ? part.getFileName() : part.getName();
			File file = File.createTempFile("mime", "_" + MimePart.sanitizeFileName(name.length() > 0 ? name : "part"));
			try (FileOutputStream out = new FileOutputStream(file))
			{
				out.write(data);
			}
			part.filePath = file.getPath();
		}
		catch (IOException e)
		{
			throw new DriverException(e, 606, "Cannot save the part to a file: " + e.getMessage());
		}
	}

	static byte[] decodeQuotedPrintable(byte[] raw)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < raw.length; i++)
		{
			int b = raw[i];
			if (b != '=')
			{
				out.write(b);
				continue;
			}
			if (i + 1 < raw.length && (raw[i + 1] == '\r' || raw[i + 1] == '\n'))
			{
				// soft line break
				i += (raw[i + 1] == '\r' && i + 2 < raw.length && raw[i + 2] == '\n') ? 2 : 1;
				continue;
			}
			if (i + 2 < raw.length)
			{
				int hi = Character.digit(raw[i + 1], 16);
				int lo = Character.digit(raw[i + 2], 16);
				if (hi >= 0 && lo >= 0)
				{
					out.write(hi * 16 + lo);
					i += 2;
					continue;
				}
			}
			out.write(b);
		}
		return out.toByteArray();
	}

	private static byte[] ascii(String s)
	{
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}
}
