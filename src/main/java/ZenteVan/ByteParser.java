package ZenteVan;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Engine of a ByteParserAdapter. convert() splits the input at the separator, then per segment:
 * mode 0 takes the prefix and suffix off (when enabled, a segment without them is an error),
 * mode 1 puts them on; a template puts the segment in place of its "%s". Each segment goes to
 * the handler's onSegment (which may skip it), the segments are joined again with the separator,
 * and the result goes to onText.
 */
public class ByteParser
{
	/** Set while the owner assigns the default values */
	public boolean dirty = false;

	private ByteHandler handler;
	private Object owner;

	private boolean enabled = false;
	private int mode = 0;
	private String template = "";
	private String prefix = "";
	private String separator = "";
	private String suffix = "";
	private String encoding = "";

	public ByteParser(ByteHandler handler, Object owner)
	{
		this.handler = handler;
		this.owner = owner;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setMode(int mode)
	{
		if (mode != 0 && mode != 1)
			throw new DriverException(201, "Invalid value for Mode: " + mode + ".");
		this.mode = mode;
	}

	public void setTemplate(String template)
	{
		this.template = (template == null) ? "" : template;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = (prefix == null) ? "" : prefix;
	}

	public void setSeparator(String separator)
	{
		this.separator = (separator == null) ? "" : separator;
	}

	public void setSuffix(String suffix)
	{
		this.suffix = (suffix == null) ? "" : suffix;
	}

	public void setEncoding(String encoding)
	{
		String name = (encoding == null) ? "" : encoding;
		if (name.length() > 0)
			bytesOf("", name); // refuses an unknown encoding now
		this.encoding = name;
	}

	public String convert(String input)
	{
		if (input == null)
			input = "";
		String[] segments = (separator.length() == 0) ? new String[] { input } : input.split(Pattern.quote(separator), -1);
		StringBuilder out = new StringBuilder();
		boolean first = true;
		for (String segment : segments)
		{
			String text = (mode == 0) ? strip(segment) : prefix + segment + suffix;
			if (template.length() > 0)
				text = template.replace("%s", text);

			boolean[] skip = new boolean[] { false };
			if (handler != null)
				handler.onSegment(bytesOf(text, encoding), text, prefix, suffix, skip);
			if (skip[0])
				continue;

			if (!first)
				out.append(separator);
			out.append(text);
			first = false;
		}

		String result = out.toString();
		if (handler != null)
			handler.onText(result);
		return result;
	}

	private String strip(String segment)
	{
		boolean hasPrefix = segment.startsWith(prefix);
		boolean hasSuffix = segment.length() - (hasPrefix ? prefix.length() : 0) >= suffix.length() && segment.endsWith(suffix);
		if (enabled && !(hasPrefix && hasSuffix))
			throw new DriverException(202, "The segment \"" + segment + "\" does not have the prefix \"" + prefix + "\" and the suffix \"" + suffix + "\".");
		int begin = hasPrefix ? prefix.length() : 0;
		int end = hasSuffix ? segment.length() - suffix.length() : segment.length();
		return segment.substring(begin, end);
	}

	private static byte[] bytesOf(String text, String encoding)
	{
		try
		{
			return text.getBytes(encoding.length() == 0 ? "UTF-8" : encoding);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new DriverException(203, "Unsupported encoding: " + encoding + ".");
		}
	}
}
