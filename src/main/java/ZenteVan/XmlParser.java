package ZenteVan;

/**
 * The XML parser of the EDI converters: parse(text) feeds a piece of XML (a document may come in
 * several pieces) and reports what it reads to its handler, a ParseListener (X12XmlConverter) or
 * an EdiEventHandler (EdiXmlWriter). With buildTree it also keeps the elements read as a tree of
 * FeedElement.
 */
class XmlParser extends XmlParserBase
{
	private final StringBuilder elementText = new StringBuilder();
	private boolean constructed = false;

	public XmlParser(Object handler, Object lock)
	{
		super(handler, lock);
		constructed = true;
	}

	/** Parses the next piece of the XML; markup left unfinished waits for the next piece. */
	public void parse(String text)
	{
		char[] chars = text == null ? new char[0] : text.toCharArray();
		try
		{
			feed(chars, 0, chars.length);
		}
		catch (DriverException e)
		{
			int code = e.getCode();
			if (handler instanceof ParseListener)
				((ParseListener) handler).onError(code, e.getMessage());
			else if (handler instanceof EdiEventHandler)
				((EdiEventHandler) handler).setCurrentValue(code, e.getMessage());
			throw e;
		}
	}

	/** Ends the document: what is left is parsed and every element must be closed. */
	public void finish()
	{
		endParse();
	}

	/** Returns the options to their defaults; an EdiEventHandler is told (not while constructing). */
	@Override
	public void reset()
	{
		super.reset();
		if (constructed && handler instanceof EdiEventHandler)
			((EdiEventHandler) handler).resetState();
	}

	@Override
	protected void onStartElement(String prefix, String uri, String name, boolean empty)
	{
		elementText.setLength(0);
		if (handler instanceof ParseListener)
		{
			ParseListener l = (ParseListener) handler;
			java.util.Vector attrs = getCurrentAttributes();
			String qName = prefix.length() > 0 && name.indexOf(':') < 0 ? prefix + ":" + name : name;
			String[] values = new String[attrs.size()];
			for (int i = 0; i < attrs.size(); i++)
			{
				XmlAttribute a = (XmlAttribute) attrs.get(i);
				values[i] = a.getValue();
				l.onAttribute(a.getPrefix().length() > 0 ? a.getPrefix() + ":" + a.getName() : a.getName(), a.getValue());
			}
			l.onAttributes(qName, values);
			int colon = name.indexOf(':');
			l.onStartElement(uri, colon > 0 ? name.substring(colon + 1) : name, qName, attrs.size() > 0);
		}
		else if (handler instanceof EdiEventHandler)
		{
			EdiEventHandler h = (EdiEventHandler) handler;
			if (getDepth() == 1)
				h.beginDocument();
			h.enterState(name);
		}
	}

	@Override
	protected void onEndElement(String prefix, String uri, String name, boolean empty)
	{
		if (handler instanceof ParseListener)
		{
			String qName = prefix.length() > 0 && name.indexOf(':') < 0 ? prefix + ":" + name : name;
			int colon = name.indexOf(':');
			((ParseListener) handler).onEndElement(uri, colon > 0 ? name.substring(colon + 1) : name, qName, false);
		}
		else if (handler instanceof EdiEventHandler)
		{
			EdiEventHandler h = (EdiEventHandler) handler;
			if (elementText.length() > 0)
				h.setValue(elementText.toString());
			h.exitState(name);
		}
		elementText.setLength(0);
	}

	@Override
	protected void onText(String text)
	{
		elementText.append(text);
		if (handler instanceof ParseListener)
		{
			if (getCurrentXml().startsWith("&"))
				((ParseListener) handler).onEntity(text);
			else
				((ParseListener) handler).onText(text);
		}
		else if (handler instanceof EdiEventHandler)
			((EdiEventHandler) handler).onText(text);
	}

	@Override
	protected void onWhitespace(String text)
	{
		onText(text);
	}

	@Override
	protected void onCData(String text)
	{
		elementText.append(text);
		if (handler instanceof ParseListener)
			((ParseListener) handler).onCdata(text);
		else if (handler instanceof EdiEventHandler)
			((EdiEventHandler) handler).onText(text);
	}

	@Override
	protected void onNamespace(String prefix, String uri)
	{
		if (handler instanceof ParseListener)
			((ParseListener) handler).onNamespace(prefix, uri);
	}

	@Override
	protected void onEndNamespace(String prefix)
	{
		// the listeners have no event for the end of a namespace's scope
	}

	@Override
	protected void onComment(String text)
	{
		if (handler instanceof ParseListener)
			((ParseListener) handler).onComment(text);
	}

	@Override
	protected void onIgnorable(String chunk, StringBuffer parseBuffer)
	{
		// whitespace between the declarations and the root element is not reported
	}

	@Override
	protected void onProcessingInstruction(String target, String data)
	{
		if (!(handler instanceof ParseListener))
			return;
		if (target.equals("xml"))
			((ParseListener) handler).onDeclaration(data);
		else
			((ParseListener) handler).onProcessingInstruction(data.length() > 0 ? target + " " + data : target);
	}

	@Override
	protected void onDoctype(String text)
	{
		if (handler instanceof ParseListener)
			((ParseListener) handler).onDeclaration("DOCTYPE " + text);
	}

	@Override
	protected void onEvent(int type, String path)
	{
		// the element events above carry all the listeners take
	}
}
