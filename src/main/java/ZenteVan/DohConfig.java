package ZenteVan;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The settings of DNS-over-HTTPS queries (server URL, request mode: 0 POST and 1 GET of the
 * DNS wire format (RFC 8484), 2 the JSON API; the name and type asked for in JSON mode; timeout)
 * and the reading of the answers a DohSession gets: the response code, each answer record and
 * failures go to the DohEvents. Settings are read with getString("Name") and set with
 * getString("Name=Value").
 */
public class DohConfig
{
	/** Set while the owner applies its defaults. */
	public boolean dirty;

	private final DohEvents events;
	private final Object source;
	private boolean strict;
	private int level;
	private int timeout = 60;
	private int requestMode;
	private String serverUrl = "https://dns.google/dns-query";
	private String queryName = "";
	private String queryType = "A";

	private static final String[] RCODES = { "NOERROR", "FORMERR", "SERVFAIL", "NXDOMAIN", "NOTIMP", "REFUSED" };

	public DohConfig(DohEvents events, Object source)
	{
		this.events = events;
		this.source = source;
	}

	public Object getSource()
	{
		return source;
	}

	/** Strict: an answer that cannot be read, or that is not NOERROR, fails the query. */
	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	/** Level above 0: the details of each answer (header flags, question) are reported too. */
	public void setLevel(int level)
	{
		this.level = level;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public int getRequestMode()
	{
		return requestMode;
	}

	public String getServerUrl()
	{
		return serverUrl;
	}

	public String getQueryName()
	{
		return queryName;
	}

	public String getQueryType()
	{
		return queryType;
	}

	/** A setting by name, or with "Name=Value" sets it (and returns ""). */
	public String getString(String name) throws DriverException
	{
		String text = name == null ? "" : name.trim();
		int eq = text.indexOf('=');
		String key = (eq >= 0 ? text.substring(0, eq) : text).trim().toLowerCase(Locale.ROOT);
		String value = eq >= 0 ? text.substring(eq + 1).trim() : null;
		try
		{
			switch (key)
			{
				case "serverurl":
					if (value != null) serverUrl = value;
					return serverUrl;
				case "requestmode":
					if (value != null) requestMode = Integer.parseInt(value);
					return String.valueOf(requestMode);
				case "queryname":
					if (value != null) queryName = value;
					return queryName;
				case "querytype":
					if (value != null) queryType = value;
					return queryType;
				case "timeout":
					if (value != null) timeout = Integer.parseInt(value);
					return String.valueOf(timeout);
				case "strict":
					if (value != null) strict = Boolean.parseBoolean(value);
					return String.valueOf(strict);
				case "level":
					if (value != null) level = Integer.parseInt(value);
					return String.valueOf(level);
				default:
					throw new DriverException(201, "Unknown setting: " + name);
			}
		}
		catch (NumberFormatException e)
		{
			throw new DriverException(202, "Invalid value for " + key + ": " + value);
		}
	}

	/** An answer came from the server host:port. */
	public void onResponse(byte[] data, String host, int port)
	{
		String tag = host + ":" + port;
		try
		{
			int rcode = requestMode == 2 ? readJson(data, tag) : readWire(data, tag);
			events.notifyStatus(rcode, rcode < RCODES.length ? RCODES[rcode] : "RCODE" + rcode);
			if (strict && rcode != 0)
			{
				throw new DriverException(300 + rcode, "DNS query failed: " + (rcode < RCODES.length ? RCODES[rcode] : "RCODE" + rcode));
			}
		}
		catch (RuntimeException e)
		{
			if (e instanceof DriverException && strict)
			{
				throw e;
			}
			events.notifyMessage(tag, 1, "Cannot read the DNS answer: " + e.getMessage());
			if (strict)
			{
				throw new DriverException(e, 1, "Cannot read the DNS answer: " + e.getMessage());
			}
		}
	}

	private int readJson(byte[] data, String tag)
	{
		Object json;
		try
		{
			json = JsonValueReader.parse(new String(data, StandardCharsets.UTF_8));
		}
		catch (SqlException e)
		{
			throw new IllegalArgumentException(e.getMessage());
		}
		Object status = JsonValueReader.select(json, "Status");
		Object answers = JsonValueReader.select(json, "Answer");
		if (level > 0)
		{
			events.notifyDetail(1, "TC=" + JsonValueReader.select(json, "TC"), String.valueOf(JsonValueReader.select(json, "Question[0]/name")));
		}
		if (answers instanceof List)
		{
			List<?> list = (List<?>) answers;
			events.notifyEvent(1, "Answer", list.size(), queryName, list.size() > 1);
			for (Object a : list)
			{
				Map<?, ?> record = (Map<?, ?>) a;
				int type = Integer.parseInt(String.valueOf(record.get("type")));
				String text = String.valueOf(record.get("data"));
				events.notifyRecord(tag, type, text.getBytes(StandardCharsets.UTF_8), String.valueOf(record.get("name")),
					typeName(type), text, new boolean[] { false });
			}
		}
		return status == null ? 0 : Integer.parseInt(String.valueOf(status));
	}

	private int readWire(byte[] data, String tag)
	{
		if (data.length < 12)
		{
			throw new IllegalArgumentException("answer shorter than a DNS header");
		}
		int flags = u16(data, 2);
		int questions = u16(data, 4);
		int answers = u16(data, 6);
		int[] pos = { 12 };
		String question = "";
		for (int i = 0; i < questions; i++)
		{
			question = readName(data, pos);
			pos[0] += 4;
		}
		if (level > 0)
		{
			events.notifyDetail(0, "0x" + Integer.toHexString(flags), question);
		}
		events.notifyEvent(1, "Answer", answers, question, answers > 1);
		for (int i = 0; i < answers; i++)
		{
			String owner = readName(data, pos);
			int type = u16(data, pos[0]);
			int length = u16(data, pos[0] + 8);
			int start = pos[0] + 10;
			if (start + length > data.length)
			{
				throw new IllegalArgumentException("record data past the end of the answer");
			}
			byte[] rdata = java.util.Arrays.copyOfRange(data, start, start + length);
			events.notifyRecord(tag, type, rdata, owner, typeName(type), rdataText(data, start, length, type),
				new boolean[] { (flags & 0x0200) != 0 });
			pos[0] = start + length;
		}
		return flags & 0xf;
	}

	private static int u16(byte[] data, int at)
	{
		if (at + 2 > data.length)
		{
			throw new IllegalArgumentException("answer truncated");
		}
		return ((data[at] & 0xff) << 8) | (data[at + 1] & 0xff);
	}

	/** A domain name (RFC 1035 4.1.4, with compression pointers); pos moves past it. */
	private static String readName(byte[] data, int[] pos)
	{
		StringBuilder sb = new StringBuilder();
		int at = pos[0];
		boolean jumped = false;
		for (int hops = 0; hops < 64; hops++)
		{
			if (at >= data.length)
			{
				throw new IllegalArgumentException("name past the end of the answer");
			}
			int len = data[at] & 0xff;
			if ((len & 0xc0) == 0xc0)
			{
				if (!jumped)
				{
					pos[0] = at + 2;
				}
				jumped = true;
				at = u16(data, at) & 0x3fff;
				continue;
			}
			if (len == 0)
			{
				if (!jumped)
				{
					pos[0] = at + 1;
				}
				return sb.length() == 0 ? "." : sb.toString();
			}
			if (at + 1 + len > data.length)
			{
				throw new IllegalArgumentException("label past the end of the answer");
			}
			if (sb.length() > 0)
			{
				sb.append('.');
			}
			sb.append(new String(data, at + 1, len, StandardCharsets.ISO_8859_1));
			at += 1 + len;
		}
		throw new IllegalArgumentException("compression loop in a name");
	}

	private static String rdataText(byte[] data, int start, int length, int type)
	{
		if (type == 1 && length == 4)
		{
			return (data[start] & 0xff) + "." + (data[start + 1] & 0xff) + "." + (data[start + 2] & 0xff) + "." + (data[start + 3] & 0xff);
		}
		if (type == 28 && length == 16)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i += 2)
			{
				sb.append(i == 0 ? "" : ":").append(Integer.toHexString(u16(data, start + i)));
			}
			return sb.toString();
		}
		if (type == 2 || type == 5 || type == 12)
		{
			return readName(data, new int[] { start });
		}
		if (type == 15 && length > 2)
		{
			return u16(data, start) + " " + readName(data, new int[] { start + 2 });
		}
		if (type == 16)
		{
			StringBuilder sb = new StringBuilder();
			for (int at = start; at < start + length;)
			{
				int n = data[at] & 0xff;
				sb.append(new String(data, at + 1, Math.min(n, start + length - at - 1), StandardCharsets.UTF_8));
				at += 1 + n;
			}
			return sb.toString();
		}
		StringBuilder hex = new StringBuilder();
		for (int i = start; i < start + length; i++)
		{
			hex.append(String.format("%02x", data[i] & 0xff));
		}
		return hex.toString();
	}

	private static String typeName(int type)
	{
		switch (type)
		{
			case 1: return "A";
			case 2: return "NS";
			case 5: return "CNAME";
			case 6: return "SOA";
			case 12: return "PTR";
			case 15: return "MX";
			case 16: return "TXT";
			case 28: return "AAAA";
			case 33: return "SRV";
			case 65: return "HTTPS";
			default: return "TYPE" + type;
		}
	}
}
