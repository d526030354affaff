package ZenteVan;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * A streaming XML parser. Text is fed in chunks (feed) and ended (endParse); each part read is
 * reported to the subclass through the on... callbacks, getCurrentXml() giving its raw text.
 * Options: coalesce text around entity references, report comments, check well-formedness
 * (validating; recovered from when lenient), report the end of empty elements, resolve namespace
 * prefixes, keep whitespace-only text, and build a tree of FeedElement (getCurrentElement,
 * releaseCurrent, selectElement).
 */
abstract class XmlParserBase
{
	/** Set while the owning component applies its defaults. */
	public boolean initializing = false;

	protected final Object handler;
	protected final Object lock;

	/** The component linked to this one that feeds it text or takes its output, if any. */
	protected XmlPipe listener = null;

	private boolean coalesceText;
	private boolean reportComments;
	private boolean validating;
	private boolean notifyOnElementEnd;
	private boolean namespaceAware;
	private boolean lenient;
	private boolean preserveWhitespace;
	private boolean buildTree;
	private String encoding;

	private final StringBuilder buf = new StringBuilder();
	private int pos;
	private int line;
	private int column;
	private String currentXml = "";
	private final ArrayList<String[]> open = new ArrayList<String[]>();
	private final ArrayList<HashMap<String, String>> scopes = new ArrayList<HashMap<String, String>>();
	private boolean rootClosed;
	private Vector currentAttributes = new Vector();
	private FeedElement document;
	private FeedElement current;

	protected XmlParserBase(Object handler, Object lock)
	{
		this.handler = handler;
		this.lock = lock == null ? this : lock;
		reset();
	}

	// ------------------------------------------------------------ callbacks

	protected abstract void onText(String text);

	protected abstract void onNamespace(String prefix, String uri);

	protected abstract void onEndNamespace(String prefix);

	protected abstract void onComment(String text);

	/** Whitespace outside the root element, with the input not parsed yet. */
	protected abstract void onIgnorable(String chunk, StringBuffer parseBuffer);

	/** empty: the element was written &lt;name/&gt;. */
	protected abstract void onStartElement(String prefix, String uri, String name, boolean empty);

	/** empty: the end of an element written &lt;name/&gt; (reported when notifyOnElementEnd). */
	protected abstract void onEndElement(String prefix, String uri, String name, boolean empty);

	protected abstract void onCData(String text);

	/** Whitespace-only text inside an element (reported when whitespace is preserved). */
	protected abstract void onWhitespace(String text);

	protected abstract void onProcessingInstruction(String target, String data);

	protected abstract void onDoctype(String text);

	/** type 1: an element started, 2: it ended; path: the names of the open elements, /a/b. */
	protected abstract void onEvent(int type, String path);

	// ------------------------------------------------------------ options

	/** Returns the options to their defaults and forgets what was parsed. */
	public void reset()
	{
		coalesceText = true;
		reportComments = true;
		validating = true;
		notifyOnElementEnd = true;
		namespaceAware = true;
		lenient = false;
		preserveWhitespace = true;
		buildTree = false;
		encoding = "UTF-8";
		restart();
	}

	/** Forgets what was parsed, keeping the options. */
	protected void restart()
	{
		buf.setLength(0);
		pos = 0;
		line = 1;
		column = 1;
		currentXml = "";
		open.clear();
		scopes.clear();
		rootClosed = false;
		currentAttributes = new Vector();
		document = new FeedElement();
		current = document;
	}

	public void setCoalesceText(boolean value)
	{
		coalesceText = value;
	}

	public void setReportComments(boolean value)
	{
		reportComments = value;
	}

	public void setValidating(boolean value)
	{
		validating = value;
	}

	public void setNotifyOnElementEnd(boolean value)
	{
		notifyOnElementEnd = value;
	}

	public void setNamespaceAware(boolean value)
	{
		namespaceAware = value;
	}

	public void setLenient(boolean value)
	{
		lenient = value;
	}

	public void setPreserveWhitespace(boolean value)
	{
		preserveWhitespace = value;
	}

	public void setBuildTree(boolean value)
	{
		buildTree = value;
	}

	/** The character set files and streams are read in. */
	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String value)
	{
		encoding = ArrayUtils.isNullOrEmpty(value) ? "UTF-8" : value;
	}

	public XmlPipe getListener()
	{
		return listener;
	}

	public void setListener(XmlPipe value)
	{
		listener = value;
	}

	// ------------------------------------------------------------ state

	/** The raw text of the part being reported ("" for the end of an empty element). */
	public String getCurrentXml()
	{
		return currentXml;
	}

	/** The value of an attribute of the element last started, or "" when it has none. */
	public String getAttribute(String name)
	{
		for (int i = 0; i < currentAttributes.size(); i++)
		{
			XmlAttribute a = (XmlAttribute) currentAttributes.get(i);
			if (a.matchesName(name))
				return a.getValue();
		}
		return "";
	}

	/** The attributes (XmlAttribute) of the element last started. */
	protected Vector getCurrentAttributes()
	{
		return currentAttributes;
	}

	/** How many elements are open (the one starting or ending included). */
	protected int getDepth()
	{
		return open.size();
	}

	/** With buildTree: the element being started or ended; the document node between elements. */
	public FeedElement getCurrentElement()
	{
		return current;
	}

	/**
	 * Frees the current element once read: detach takes it out of the tree with its children,
	 * otherwise only its children are dropped.
	 */
	public void releaseCurrent(boolean detach)
	{
		if (current == null || current == document)
			return;
		if (detach)
		{
			current.release();
			return;
		}
		while (current.getChildCount() > 0)
			current.removeChild(current.getChild(0));
	}

	/**
	 * Finds an element of the tree by a path of steps "name[n]" from the document node: n counts
	 * from 1 among the children of that name, a step with no name ("[n]" or "*") takes any child.
	 */
	public FeedElement selectElement(String path)
	{
		FeedElement el = document;
		String[] steps = path == null ? new String[0] : path.split("/");
		for (int s = 0; s < steps.length && el != null; s++)
		{
			String step = steps[s].trim();
			if (step.length() == 0)
				continue;
			int n = 1;
			int lb = step.indexOf('[');
			if (lb >= 0)
			{
				int rb = step.indexOf(']', lb);
				n = Integer.parseInt(step.substring(lb + 1, rb < 0 ? step.length() : rb).trim());
				step = step.substring(0, lb).trim();
			}
			boolean any = step.length() == 0 || step.equals("*");
			FeedElement found = null;
			for (FeedElement c = el.getFirstChild(); c != null && found == null; c = c.getNextSibling())
			{
				if ((any || c.getName().equals(step) || c.getLocalName().equals(step)) && --n == 0)
					found = c;
			}
			el = found;
		}
		return el == document ? null : el;
	}

	protected static int lengthOf(String s)
	{
		return s == null ? 0 : s.length();
	}

	/** The pattern with {0}, {1}... replaced by the arguments. */
	protected static String format(String pattern, Object... args)
	{
		return MessageFormat.format(pattern.replace("'", "''"), args);
	}

	// ------------------------------------------------------------ parsing

	/** Parses the count characters of the chunk from offset; an unfinished part waits for more. */
	public void feed(char[] chunk, int offset, int count)
	{
		synchronized (lock)
		{
			buf.append(chunk, offset, count);
			while (parseNext(false))
			{
			}
			if (pos > 65536)
				afterChunk();
		}
	}

	/** Drops the text already parsed from the input kept. */
	protected void afterChunk()
	{
		buf.delete(0, pos);
		pos = 0;
	}

	/** Ends the input: parses what is left and checks that every element was closed. */
	public void endParse()
	{
		synchronized (lock)
		{
			while (parseNext(true))
			{
			}
			if (!open.isEmpty())
			{
				if (strict())
					throw error(1001, "Unexpected end of input: element <" + open.get(open.size() - 1)[0] + "> is not closed.");
				while (!open.isEmpty())
					closeElement(false);
			}
			afterChunk();
		}
	}

	private boolean strict()
	{
		return validating && !lenient;
	}

	private DriverException error(int code, String message)
	{
		return new DriverException(code, message + " (line " + line + ", column " + column + ")");
	}

	/** Reads one part of the input; false when the input ends or the part is not complete yet. */
	private boolean parseNext(boolean last)
	{
		int len = buf.length();
		if (pos >= len)
			return false;
		if (buf.charAt(pos) != '<')
		{
			int lt = buf.indexOf("<", pos);
			if (lt < 0 && !last)
				return false;
			text(take(lt < 0 ? len : lt));
			return true;
		}
		if (len - pos < 9 && !last && buf.charAt(pos + Math.min(1, len - pos - 1)) == '!')
			return false;
		int end;
		if (startsWith("<!--"))
			end = indexAfter("-->", pos + 4);
		else if (startsWith("<![CDATA["))
			end = indexAfter("]]>", pos + 9);
		else if (startsWith("<?"))
			end = indexAfter("?>", pos + 2);
		else if (startsWith("<!"))
			end = declarationEnd();
		else
			end = tagEnd();
		if (end < 0)
		{
			if (last)
				throw error(1002, "Unexpected end of input inside markup.");
			return false;
		}
		String raw = take(end);
		if (raw.startsWith("<!--"))
			comment(raw);
		else if (raw.startsWith("<![CDATA["))
			cdata(raw);
		else if (raw.startsWith("<?"))
			instruction(raw);
		else if (raw.startsWith("<!"))
			doctype(raw);
		else if (raw.startsWith("</"))
			endTag(raw);
		else
			startTag(raw);
		return true;
	}

	private boolean startsWith(String s)
	{
		return buf.length() - pos >= s.length() && buf.substring(pos, pos + s.length()).equals(s);
	}

	private int indexAfter(String s, int from)
	{
		int i = buf.indexOf(s, from);
		return i < 0 ? -1 : i + s.length();
	}

	/** The end of a &lt;!...&gt; declaration, past an internal subset in brackets and quoted text. */
	private int declarationEnd()
	{
		int depth = 0;
		char quote = 0;
		for (int i = pos + 2; i < buf.length(); i++)
		{
			char c = buf.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '[')
				depth++;
			else if (c == ']')
				depth--;
			else if (c == '>' && depth <= 0)
				return i + 1;
		}
		return -1;
	}

	/** The end of a start or end tag, past '&gt;' in quoted attribute values. */
	private int tagEnd()
	{
		char quote = 0;
		for (int i = pos + 1; i < buf.length(); i++)
		{
			char c = buf.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
			}
			else if (c == '"' || c == '\'')
				quote = c;
			else if (c == '>')
				return i + 1;
		}
		return -1;
	}

	private String take(int end)
	{
		String raw = buf.substring(pos, end);
		pos = end;
		for (int i = 0; i < raw.length(); i++)
		{
			if (raw.charAt(i) == '\n')
			{
				line++;
				column = 1;
			}
			else
				column++;
		}
		return raw;
	}

	private void text(String raw)
	{
		boolean blank = raw.trim().length() == 0;
		if (open.isEmpty())
		{
			if (!blank && strict())
				throw error(1003, "Text is not allowed outside the root element.");
			currentXml = raw;
			onIgnorable(raw, new StringBuffer(buf.substring(pos)));
			return;
		}
		currentXml = raw;
		if (blank)
		{
			if (!preserveWhitespace)
				return;
			if (buildTree)
				current.appendText(raw);
			onWhitespace(raw);
			return;
		}
		String text = decode(raw);
		if (buildTree)
			current.appendText(text);
		if (coalesceText || raw.indexOf('&') < 0)
		{
			onText(text);
			return;
		}
		// the text in pieces, each entity reference on its own
		int i = 0;
		while (i < raw.length())
		{
			int amp = raw.indexOf('&', i);
			int semi = amp < 0 ? -1 : raw.indexOf(';', amp);
			int end = amp < 0 || semi < 0 ? raw.length() : (amp == i ? semi + 1 : amp);
			currentXml = raw.substring(i, end);
			onText(decode(currentXml));
			i = end;
		}
		currentXml = raw;
	}

	private void comment(String raw)
	{
		if (!reportComments)
			return;
		currentXml = raw;
		onComment(raw.substring(4, raw.length() - 3));
	}

	private void cdata(String raw)
	{
		if (open.isEmpty() && strict())
			throw error(1003, "CDATA is not allowed outside the root element.");
		String text = raw.substring(9, raw.length() - 3);
		currentXml = raw;
		if (buildTree && !open.isEmpty())
			current.appendText(text);
		onCData(text);
	}

	private void instruction(String raw)
	{
		String body = raw.substring(2, raw.length() - 2);
		int ws = 0;
		while (ws < body.length() && !Character.isWhitespace(body.charAt(ws)))
			ws++;
		currentXml = raw;
		onProcessingInstruction(body.substring(0, ws), body.substring(ws).trim());
	}

	private void doctype(String raw)
	{
		String body = raw.substring(2, raw.length() - 1);
		if (body.regionMatches(true, 0, "DOCTYPE", 0, 7))
			body = body.substring(7);
		currentXml = raw;
		onDoctype(body.trim());
	}

	private void startTag(String raw)
	{
		boolean empty = raw.endsWith("/>");
		String body = raw.substring(1, raw.length() - (empty ? 2 : 1));
		int i = 0;
		while (i < body.length() && !Character.isWhitespace(body.charAt(i)))
			i++;
		String qname = body.substring(0, i);
		if (qname.length() == 0)
			throw error(1004, "Invalid markup: " + raw);
		if (open.isEmpty() && rootClosed && strict())
			throw error(1003, "Only one root element is allowed.");

		// attributes and namespace declarations
		HashMap<String, String> scope = new HashMap<String, String>();
		ArrayList<String[]> attrs = new ArrayList<String[]>();
		while (true)
		{
			while (i < body.length() && Character.isWhitespace(body.charAt(i)))
				i++;
			if (i >= body.length())
				break;
			int nameStart = i;
			while (i < body.length() && body.charAt(i) != '=' && !Character.isWhitespace(body.charAt(i)))
				i++;
			String name = body.substring(nameStart, i);
			while (i < body.length() && Character.isWhitespace(body.charAt(i)))
				i++;
			String value;
			if (i < body.length() && body.charAt(i) == '=')
			{
				i++;
				while (i < body.length() && Character.isWhitespace(body.charAt(i)))
					i++;
				char q = i < body.length() ? body.charAt(i) : 0;
				if (q == '"' || q == '\'')
				{
					int close = body.indexOf(q, i + 1);
					if (close < 0)
						throw error(1004, "Unterminated attribute value in " + raw);
					value = decode(body.substring(i + 1, close));
					i = close + 1;
				}
				else
				{
					if (strict())
						throw error(1004, "Attribute values must be quoted: " + raw);
					int valueStart = i;
					while (i < body.length() && !Character.isWhitespace(body.charAt(i)))
						i++;
					value = decode(body.substring(valueStart, i));
				}
			}
			else
			{
				if (strict())
					throw error(1004, "Attribute " + name + " has no value in " + raw);
				value = "";
			}
			for (int k = 0; k < attrs.size(); k++)
			{
				if (attrs.get(k)[0].equals(name) && strict())
					throw error(1005, "Attribute " + name + " is given twice.");
			}
			if (name.equals("xmlns"))
				scope.put("", value);
			else if (name.startsWith("xmlns:"))
				scope.put(name.substring(6), value);
			attrs.add(new String[] { name, value });
		}

		scopes.add(scope);
		String prefix = prefixOf(qname);
		String local = localOf(qname);
		String uri = namespaceAware ? lookup(prefix) : "";
		Vector attributes = new Vector();
		for (int k = 0; k < attrs.size(); k++)
		{
			String attributeName = attrs.get(k)[0];
			String attributePrefix = prefixOf(attributeName);
			String attributeUri = namespaceAware && attributePrefix.length() > 0 && !attributePrefix.equals("xmlns") ? lookup(attributePrefix) : "";
			attributes.add(new XmlAttribute(localOf(attributeName), attributeUri, attributePrefix, attrs.get(k)[1]));
		}
		currentAttributes = attributes;
		open.add(new String[] { qname, prefix, local, uri });

		if (namespaceAware)
		{
			for (String p : scope.keySet())
			{
				currentXml = "";
				onNamespace(p, scope.get(p));
			}
		}
		if (buildTree)
		{
			Vector namespaces = new Vector();
			for (String p : scope.keySet())
				namespaces.add(new XmlNamespace(scope.get(p), p));
			current = new FeedElement(current, prefix, local, uri, qname, attributes, namespaces, line, column);
		}
		currentXml = raw;
		onStartElement(prefix, uri, namespaceAware ? local : qname, empty);
		onEvent(1, path());
		if (empty)
		{
			currentXml = "";
			closeElement(true);
		}
	}

	private void endTag(String raw)
	{
		String qname = raw.substring(2, raw.length() - 1).trim();
		int at = open.size() - 1;
		while (at >= 0 && !open.get(at)[0].equals(qname))
			at--;
		if (at < 0 || at != open.size() - 1)
		{
			if (strict())
			{
				throw error(1006, open.isEmpty() ? "End tag </" + qname + "> has no start tag."
					: "End tag </" + qname + "> does not match <" + open.get(open.size() - 1)[0] + ">.");
			}
			if (at < 0)
				return;
			// close the elements left open inside the one that ends
			currentXml = "";
			while (open.size() - 1 > at)
				closeElement(false);
		}
		currentXml = raw;
		closeElement(false);
	}

	private void closeElement(boolean empty)
	{
		String[] el = open.get(open.size() - 1);
		FeedElement parent = current.getParent();
		if (!empty || notifyOnElementEnd)
			onEndElement(el[1], el[3], namespaceAware ? el[2] : el[0], empty);
		onEvent(2, path());
		open.remove(open.size() - 1);
		HashMap<String, String> scope = scopes.remove(scopes.size() - 1);
		if (namespaceAware)
		{
			for (String p : scope.keySet())
				onEndNamespace(p);
		}
		if (buildTree && current != document)
			current = parent == null ? document : parent;
		if (open.isEmpty())
			rootClosed = true;
	}

	private String path()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < open.size(); i++)
			sb.append('/').append(open.get(i)[0]);
		return sb.toString();
	}

	private String lookup(String prefix)
	{
		if (prefix.equals("xml"))
			return "http://www.w3.org/XML/1998/namespace";
		for (int i = scopes.size() - 1; i >= 0; i--)
		{
			String uri = scopes.get(i).get(prefix);
			if (uri != null)
				return uri;
		}
		if (prefix.length() > 0 && strict())
			throw error(1007, "The namespace prefix " + prefix + " is not declared.");
		return "";
	}

	private static String prefixOf(String qname)
	{
		int colon = qname.indexOf(':');
		return colon > 0 ? qname.substring(0, colon) : "";
	}

	private static String localOf(String qname)
	{
		int colon = qname.indexOf(':');
		return colon > 0 ? qname.substring(colon + 1) : qname;
	}

	/** The text with its character and entity references replaced by the characters they stand for. */
	protected String decode(String text)
	{
		try
		{
			return decodeText(text, strict());
		}
		catch (DriverException e)
		{
			throw error(e.getCode(), e.getMessage());
		}
	}

	/**
	 * The text with its character and entity references (the predefined entities, &amp;#n; and
	 * &amp;#xh;) replaced; an unknown one is an error when strict, otherwise kept as written.
	 */
	static String decodeText(String text, boolean strict)
	{
		if (text.indexOf('&') < 0)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			int semi = c == '&' ? text.indexOf(';', i) : -1;
			if (semi < 0)
			{
				sb.append(c);
				i++;
				continue;
			}
			String name = text.substring(i + 1, semi);
			String value = null;
			if (name.equals("lt"))
				value = "<";
			else if (name.equals("gt"))
				value = ">";
			else if (name.equals("amp"))
				value = "&";
			else if (name.equals("quot"))
				value = "\"";
			else if (name.equals("apos"))
				value = "'";
			else if (name.startsWith("#"))
			{
				try
				{
					int code = name.startsWith("#x") || name.startsWith("#X") ? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1));
					value = new String(Character.toChars(code));
				}
				catch (IllegalArgumentException e)
				{
					value = null;
				}
			}
			if (value == null)
			{
				if (strict)
					throw new DriverException(1008, "Unknown entity reference &" + name + ";");
				value = text.substring(i, semi + 1);
			}
			sb.append(value);
			i = semi + 1;
		}
		return sb.toString();
	}
}
