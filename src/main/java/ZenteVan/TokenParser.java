package ZenteVan;

import java.text.MessageFormat;

/**
 * Engine of a TokenParserAdapter: reads an XML text node by node. When enabled, each node is
 * reported to the events (a TokenHandler) as a record: its type (1 element, 3 text, 4 CDATA,
 * 7 processing instruction, 8 comment, 10 doctype), name, depth, value, namespace, qualified name
 * and 1 for an element written empty. convert returns, in mode 0, the text of the document; in
 * other modes each element formatted by the template ({0} name, {1} text, {2} depth; "{0}={1}"
 * when no template is set), one a line.
 */
public class TokenParser
{
	/** Set while the owner applies its defaults. */
	public boolean dirty = false;

	private final Object events;
	private final Object owner;
	private final ComponentSettings settings = new ComponentSettings();

	public TokenParser(Object events, Object owner)
	{
		this.events = events;
		this.owner = owner;
	}

	public void setEnabled(boolean value)
	{
		settings.set("Enabled", value);
	}

	public void setMode(int value)
	{
		settings.set("Mode", value);
	}

	public void setTemplate(String value)
	{
		settings.set("Template", value);
	}

	public String convert(String input)
	{
		final boolean report = settings.getBoolean("Enabled") && events instanceof TokenHandler;
		final int mode = settings.getInt("Mode", 0);
		final String template = settings.get("Template").length() > 0 ? settings.get("Template") : "{0}={1}";
		final StringBuilder out = new StringBuilder();
		final java.util.ArrayList<StringBuilder> texts = new java.util.ArrayList<StringBuilder>();
		XmlParserBase parser = new XmlParserBase(events, owner)
		{
			private void record(int type, String name, String value, String uri, String qname, int flag)
			{
				if (report)
					((TokenHandler) events).onRecord(type, name, getDepth(), value, uri, qname, flag);
			}

			private void text(String s)
			{
				if (mode == 0)
					out.append(s);
				if (!texts.isEmpty())
					texts.get(texts.size() - 1).append(s);
			}

			@Override
			protected void onStartElement(String prefix, String uri, String name, boolean empty)
			{
				texts.add(new StringBuilder());
				record(1, name, "", uri, prefix.length() > 0 ? prefix + ":" + name : name, empty ? 1 : 0);
			}

			@Override
			protected void onEndElement(String prefix, String uri, String name, boolean empty)
			{
				String text = texts.remove(texts.size() - 1).toString();
				if (mode != 0)
					out.append(MessageFormat.format(template, name, text, getDepth())).append("\r\n");
			}

			@Override
			protected void onText(String s)
			{
				record(3, "", s, "", "", 0);
				text(s);
			}

			@Override
			protected void onWhitespace(String s)
			{
				text(s);
			}

			@Override
			protected void onCData(String s)
			{
				record(4, "", s, "", "", 0);
				text(s);
			}

			@Override
			protected void onProcessingInstruction(String target, String data)
			{
				record(7, target, data, "", target, 0);
			}

			@Override
			protected void onComment(String s)
			{
				record(8, "", s, "", "", 0);
			}

			@Override
			protected void onDoctype(String s)
			{
				record(10, "", s, "", "", 0);
			}

			@Override
			protected void onNamespace(String prefix, String uri)
			{
				// declarations come with the element's record
			}

			@Override
			protected void onEndNamespace(String prefix)
			{
				// nothing is reported for the end of a declaration's scope
			}

			@Override
			protected void onIgnorable(String chunk, StringBuffer parseBuffer)
			{
				// whitespace outside the root element is not part of the text
			}

			@Override
			protected void onEvent(int type, String path)
			{
				// the element records above carry what is reported
			}
		};
		parser.setValidating(false);
		char[] chars = input == null ? new char[0] : input.toCharArray();
		parser.feed(chars, 0, chars.length);
		parser.endParse();
		return out.toString();
	}
}
