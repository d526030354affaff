package ZenteVan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Base of the archive and compression components (ArchiveExtractor, ProgressFileStream):
 * the archive source, the state, the component settings and the progress events.
 */
class BaseProcessor
{
	protected static final byte[] DEFAULT_BUFFER = SystemConstants.EMPTY_BYTES;

	/** The object that owns the component. */
	protected Object owner;
	/** Set while the owner sets the starting values of the properties. */
	public boolean initializing = false;
	protected ProgressCallback progressCallback = null;

	/** The archive, by file name or by stream. */
	protected String archivePath = "";
	protected InputStream archiveStream = null;
	/** Whether the archive stream is closed when done. */
	protected boolean closeInput = true;

	/** 0 idle, 1 ready (entry opened), 2 busy, 3 extracting. */
	protected int state = 0;
	protected boolean cancelled = false;
	protected long processedBytes = 0;
	protected long totalBytes = 0;

	protected String fileSeparator = File.separator;
	protected int bufferSize = 16384;
	/** Length of the pushback buffer of the decoder; 0 keeps the decoder's own. */
	protected int pushbackLength = 0;
	/** Character set of the names in the archive headers; empty for the default. */
	protected String suffix = "";

	private boolean writeToProgressEvent = false;
	private int level = 4;

	public BaseProcessor(Object owner)
	{
		this.owner = owner;
		onInit();
	}

	/** Called once the component is made. */
	protected void onInit()
	{
		state = 0;
	}

	protected boolean isBusy()
	{
		return state == 2 || state == 3;
	}

	protected void raiseError(int code, String message) throws DriverException
	{
		throw new DriverException(code, message);
	}

	protected String resolveName(String name)
	{
		return name == null ? "" : name;
	}

	/** The path with its separators made those of this system. */
	protected String resolvePath(String path)
	{
		if (path == null)
			return "";
		char sep = fileSeparator.charAt(0);
		return path.replace('/', sep).replace('\\', sep);
	}

	/** The last part of a path. */
	protected String fileNameOf(String path)
	{
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return i < 0 ? path : path.substring(i + 1);
	}

	public boolean getWriteToProgressEvent()
	{
		return writeToProgressEvent;
	}

	public void setWriteToProgressEvent(boolean value)
	{
		writeToProgressEvent = value;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel(int value) throws DriverException
	{
		if (value < 0 || value > 9)
			raiseError(132, "Invalid compression level: " + value + ".");
		level = value;
	}

	/** Sets the archive file; the archive stream is dropped. */
	public void setArchiveFile(String value) throws DriverException
	{
		if (isBusy())
			raiseError(125, "Component is busy.");
		archivePath = resolvePath(value);
		archiveStream = null;
	}

	public String getArchiveFile()
	{
		return archivePath;
	}

	/** Sets the archive stream, read instead of the archive file. */
	public void setArchiveStream(InputStream stream, boolean closeWhenDone) throws DriverException
	{
		if (isBusy())
			raiseError(125, "Component is busy.");
		archiveStream = stream;
		closeInput = closeWhenDone;
		archivePath = "";
	}

	/** Gets (name alone) or sets (name=value) a setting of the component. */
	public String getSetting(String text) throws DriverException
	{
		return handleProperty(new Attribute(text));
	}

	protected String handleProperty(Attribute attr) throws DriverException
	{
		if (attr.nameIs("BufferSize"))
		{
			if (attr.isBare())
				return bufferSize + "";
			bufferSize = attr.getInt();
			return "";
		}
		if (attr.nameIs("PushbackLength"))
		{
			if (attr.isBare())
				return pushbackLength + "";
			pushbackLength = attr.getInt();
			return "";
		}
		if (attr.nameIs("FilenameCharset"))
		{
			if (attr.isBare())
				return suffix;
			suffix = attr.getRawValue();
			return "";
		}
		if (attr.nameIs("CloseStreamAfterProcessing"))
		{
			if (attr.isBare())
				return closeInput + "";
			closeInput = attr.getBoolean();
			return "";
		}
		throw new DriverException(204, "Unknown configuration setting: '" + attr.getName() + "'.");
	}

	public void cancel()
	{
		cancelled = true;
	}

	/** Releases what the component holds. */
	public void dispose() throws DriverException
	{
		cleanup();
		state = 0;
	}

	/** Closes what the subclass holds open. */
	protected void cleanup()
	{
		processedBytes = 0;
		totalBytes = 0;
	}

	protected void handleError(Exception e) throws DriverException
	{
		if (e instanceof DriverException)
			throw (DriverException) e;
		throw new DriverException(e);
	}

	protected int percentDone()
	{
		return totalBytes > 0 ? (int) Math.min(100, processedBytes * 100 / totalBytes) : 0;
	}

	/** An entry is about to be handled; skip[0] set by the listener skips it. */
	protected void beforeEntry(int index, boolean[] skip)
	{
		if (progressCallback != null)
			progressCallback.onItemStart(index, skip);
	}

	protected void fireEntryEnd(int index)
	{
		if (progressCallback != null)
			progressCallback.onItemEnd(index);
	}

	/** Adds count to the bytes done and tells the listener. */
	protected void fireProgress(int count)
	{
		processedBytes += count;
		if (progressCallback != null)
			progressCallback.onProgress(null, archivePath, processedBytes, percentDone());
	}

	/** Passes data to the progress event, when the data is written there. */
	protected void reportData(byte[] data, int length, String file, long done)
	{
		if (progressCallback != null && writeToProgressEvent)
			progressCallback.onProgress(Arrays.copyOf(data, length), file, done, percentDone());
	}

	/**
	 * Writes the data of an entry to the file at path (to the progress event too when so set).
	 * A directory entry only makes the folder. An existing file is overwritten when
	 * overwrite[0] says so, or (overwrite null) when the listener allows it.
	 * @return false when the entry was not written (the data is left to the caller)
	 */
	protected boolean writeEntry(String path, String name, InputStream in, long modified, int index, boolean directory, boolean[] overwrite) throws IOException, DriverException
	{
		File file = new File(path);
		if (directory)
		{
			file.mkdirs();
			return true;
		}
		if (path.length() > 0 && file.exists())
		{
			boolean[] allow = overwrite;
			if (allow == null)
			{
				allow = new boolean[] { false };
				if (progressCallback != null)
					progressCallback.onReplace(new String[] { path }, allow);
			}
			if (!allow[0])
				return false;
		}
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		OutputStream out = path.length() > 0 ? new FileOutputStream(file) : null;
		try
		{
			byte[] buffer = new byte[bufferSize];
			int n;
			while ((n = in.read(buffer, 0, buffer.length)) >= 0)
			{
				if (cancelled)
					break;
				if (n == 0)
					continue;
				if (out != null)
					out.write(buffer, 0, n);
				if (in instanceof InflatingInputStream)
					processedBytes = ((InflatingInputStream) in).getBytesRead();
				else
					processedBytes += n;
				if (writeToProgressEvent)
					reportData(buffer, n, name, processedBytes);
				else
					fireProgress(0);
			}
		}
		finally
		{
			if (out != null)
				out.close();
		}
		if (out != null && modified > 0)
			file.setLastModified(modified);
		return true;
	}
}
