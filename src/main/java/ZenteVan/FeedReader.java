package ZenteVan;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a script cache file (the RSS feed CachedContent writes) as it arrives in pieces: each
 * complete item is made a script item and pushed to the script's context, as the script's
 * result would have been.
 */
public class FeedReader
{
	private final ExecutionContext5 context;
	private final StringBuilder pending = new StringBuilder();
	private int depth = 0;
	private int itemStart = -1;
	private int scanned = 0;

	/** A reader that pushes the items to the context. */
	public FeedReader(ExecutionContext5 context)
	{
		this.context = context;
	}

	/** Adds the next piece of the feed and hands on the items it completes. */
	public void append(String text) throws SqlException
	{
		pending.append(text);
		while (true)
		{
			int open = findTag(pending, "<item", scanned);
			int close = pending.indexOf("</item>", scanned);
			if (open < 0 && close < 0)
			{
				// keep the tail that may be the start of a tag cut in two
				int keep = Math.max(scanned, pending.length() - 7);
				if (depth == 0)
				{
					pending.delete(0, keep);
					scanned = 0;
				}
				else
				{
					scanned = keep;
				}
				return;
			}
			if (open >= 0 && (close < 0 || open < close))
			{
				int end = pending.indexOf(">", open);
				if (end < 0)
				{
					scanned = open;
					return;
				}
				if (pending.charAt(end - 1) != '/')
				{
					if (depth == 0)
					{
						itemStart = open;
					}
					depth++;
				}
				scanned = end + 1;
			}
			else
			{
				scanned = close + "</item>".length();
				if (depth > 0 && --depth == 0)
				{
					context.push(parseItem(pending.substring(itemStart, scanned)));
					pending.delete(0, scanned);
					scanned = 0;
					itemStart = -1;
				}
			}
		}
	}

	/** The index of the tag name (followed by whitespace, '>' or '/'), or -1. */
	private static int findTag(StringBuilder text, String tag, int from)
	{
		int at = text.indexOf(tag, from);
		while (at >= 0)
		{
			int next = at + tag.length();
			if (next >= text.length())
			{
				return at;
			}
			char c = text.charAt(next);
			if (c == '>' || c == '/' || Character.isWhitespace(c))
			{
				return at;
			}
			at = text.indexOf(tag, next);
		}
		return -1;
	}

	/** One item element: each child element a value, by its decoded name. */
	private static LogTarget parseItem(String xml) throws SqlException
	{
		final LogTarget item = new LogTarget("item");
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(xml)), new DefaultHandler()
			{
				private int level = 0;
				private String name;
				private final StringBuilder text = new StringBuilder();

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
				{
					level++;
					if (level == 2)
					{
						name = CachedContent.decodeName(qName);
						text.setLength(0);
					}
				}

				@Override
				public void characters(char[] ch, int start, int length)
				{
					if (level == 2)
					{
						text.append(ch, start, length);
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName)
				{
					if (level == 2)
					{
						item.addValue(name, text.toString());
					}
					level--;
				}
			});
		}
		catch (Exception e)
		{
			throw new SqlException("rsb:cache", "The cached feed is not valid: " + StringUtil.describe(e), e);
		}
		return item;
	}
}
