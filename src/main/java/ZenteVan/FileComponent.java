package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encoder/decoder behind a FileWrapper (and used by Decryptor): run() turns the data into
 * the output, encoding (direction 0) or decoding (direction 1) it as Base64 (mode 1) or
 * UUEncode (mode 0). Option is the length of the encoded lines (0: one line, Base64 only);
 * UUEncode writes "begin permissions filename"/"end" lines unless flag is set, and decoding
 * takes the file name and permissions from them. Strict decoding refuses characters outside
 * the alphabet. Progress goes to the listener in percent.
 */
public class FileComponent
{
	/** Set while the owner assigns the default values */
	public boolean dirty = false;

	private WindowListener events;
	private Object lock;

	private boolean strict = false;
	private String directory = "";
	private String fileName = "";
	private String tag = "";
	private int option = 0;
	private String permissions = "0755";
	private boolean flag = false;
	private int mode = 1;
	private int direction = 0;
	private byte[] data = new byte[0];
	private byte[] output = new byte[0];

	public FileComponent(WindowListener events, Object lock)
	{
		this.events = events;
		this.lock = (lock == null) ? this : lock;
	}

	public void setStrict(boolean strict)
	{
		this.strict = strict;
	}

	public void setDirectory(String directory)
	{
		this.directory = (directory == null) ? "" : directory;
	}

	public void setFileName(String fileName)
	{
		this.fileName = (fileName == null) ? "" : fileName;
	}

	public void setTag(String tag)
	{
		this.tag = (tag == null) ? "" : tag;
	}

	public void setOption(int option)
	{
		if (option < 0)
			throw new DriverException(201, "Invalid value for Option: " + option + ".");
		this.option = option;
	}

	public void setPermissions(String permissions)
	{
		String p = (permissions == null) ? "" : permissions.trim();
		if (!p.matches("[0-7]{1,4}"))
			throw new DriverException(201, "Invalid permissions: " + permissions + ".");
		this.permissions = p;
	}

	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}

	public void setMode(int mode)
	{
		if (mode != 0 && mode != 1)
			throw new DriverException(201, "Invalid value for Mode: " + mode + ".");
		this.mode = mode;
	}

	public void setDirection(int direction)
	{
		if (direction != 0 && direction != 1)
			throw new DriverException(201, "Invalid value for Direction: " + direction + ".");
		this.direction = direction;
	}

	public void setData(byte[] data)
	{
		this.data = (data == null) ? new byte[0] : data;
	}

	/** The data to encode or decode, as setData. */
	public void setInput(byte[] input)
	{
		setData(input);
	}

	public byte[] getData()
	{
		return data;
	}

	public byte[] getOutput()
	{
		return output;
	}

	/** Encodes or decodes the data into the output. */
	public void run()
	{
		synchronized (lock)
		{
			progress(0);
			if (direction == 0)
				output = (mode == 1) ? encodeBase64(data) : encodeUu(data);
			else
				output = (mode == 1) ? decodeBase64(data) : decodeUu(data);
			progress(100);
		}
	}

	/** Returns the value of a setting by its name (case does not matter). */
	public String configure(String name)
	{
		String n = (name == null) ? "" : name.trim();
		if (n.equalsIgnoreCase("Strict"))
			return strict ? "True" : "False";
		if (n.equalsIgnoreCase("Directory"))
			return directory;
		if (n.equalsIgnoreCase("FileName"))
			return fileName;
		if (n.equalsIgnoreCase("Tag"))
			return tag;
		if (n.equalsIgnoreCase("Option"))
			return String.valueOf(option);
		if (n.equalsIgnoreCase("Permissions"))
			return permissions;
		if (n.equalsIgnoreCase("Flag"))
			return flag ? "True" : "False";
		if (n.equalsIgnoreCase("Mode"))
			return String.valueOf(mode);
		if (n.equalsIgnoreCase("Direction"))
			return String.valueOf(direction);
		throw new DriverException(204, "Unknown setting: " + n + ".");
	}

	/** Clears the data and output and restores the default values. */
	public void reset()
	{
		strict = false;
		directory = "";
		fileName = "";
		tag = "";
		option = 0;
		permissions = "0755";
		flag = false;
		mode = 1;
		direction = 0;
		data = new byte[0];
		output = new byte[0];
	}

	private void progress(int percent)
	{
		if (events != null)
			events.onWindowUpdate(percent);
	}

	private byte[] encodeBase64(byte[] in)
	{
		if (option > 0)
			return Base64.getMimeEncoder(option, new byte[] { '\r', '\n' }).encode(in);
		return Base64.getEncoder().encode(in);
	}

	private byte[] decodeBase64(byte[] in)
	{
		try
		{
			if (!strict)
				return Base64.getMimeDecoder().decode(in);
			String text = new String(in, StandardCharsets.ISO_8859_1).replace("\r", "").replace("\n", "");
			return Base64.getDecoder().decode(text);
		}
		catch (IllegalArgumentException e)
		{
			throw new DriverException(e, 205, "Invalid Base64 data: " + e.getMessage());
		}
	}

	private byte[] encodeUu(byte[] in)
	{
		StringBuilder sb = new StringBuilder();
		if (!flag)
			sb.append("begin ").append(permissions).append(' ').append(fileName.length() > 0 ? fileName : "data").append("\r\n");
		for (int pos = 0; pos < in.length; pos += 45)
		{
			int n = Math.min(45, in.length - pos);
			sb.append(uuChar(n));
			for (int i = pos; i < pos + n; i += 3)
			{
				int b0 = in[i] & 0xFF;
				int b1 = (i + 1 < pos + n) ? in[i + 1] & 0xFF : 0;
				int b2 = (i + 2 < pos + n) ? in[i + 2] & 0xFF : 0;
				sb.append(uuChar(b0 >> 2)).append(uuChar(((b0 << 4) | (b1 >> 4)) & 0x3F))
					.append(uuChar(((b1 << 2) | (b2 >> 6)) & 0x3F)).append(uuChar(b2 & 0x3F));
			}
			sb.append("\r\n");
		}
		sb.append("`\r\n");
		if (!flag)
			sb.append("end\r\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static char uuChar(int v)
	{
		return (v == 0) ? '`' : (char) (v + 32);
	}

	private byte[] decodeUu(byte[] in)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] lines = new String(in, StandardCharsets.ISO_8859_1).split("\r?\n");
		for (String line : lines)
		{
			if (line.startsWith("begin "))
			{
				String[] parts = line.split(" ", 3);
				if (parts.length > 1)
					permissions = parts[1];
				if (parts.length > 2)
					fileName = parts[2];
				continue;
			}
			if (line.equals("end"))
				break;
			if (line.length() == 0)
				continue;
			int n = (line.charAt(0) - 32) & 0x3F;
			int needed = 1 + ((n + 2) / 3) * 4;
			if (strict && line.length() < needed)
				throw new DriverException(205, "Invalid UUEncode line: " + line);
			int written = 0;
			for (int i = 1; written < n && i < line.length(); i += 4)
			{
				int c0 = uuValue(line, i), c1 = uuValue(line, i + 1), c2 = uuValue(line, i + 2), c3 = uuValue(line, i + 3);
				int[] bytes = { (c0 << 2) | (c1 >> 4), ((c1 << 4) | (c2 >> 2)) & 0xFF, ((c2 << 6) | c3) & 0xFF };
				for (int k = 0; k < 3 && written < n; k++, written++)
					out.write(bytes[k] & 0xFF);
			}
		}
		return out.toByteArray();
	}

	private int uuValue(String line, int i)
	{
		if (i >= line.length())
			return 0;
		char c = line.charAt(i);
		if (strict && (c < 32 || c > 96))
			throw new DriverException(205, "Invalid UUEncode character: " + c);
		return (c - 32) & 0x3F;
	}
}
