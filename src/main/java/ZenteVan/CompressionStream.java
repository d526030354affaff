package ZenteVan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Compresses or decompresses the bytes written to it into an output ByteSink. The input is kept
 * until it is marked final (setFinal); finish() then turns all of it into output.
 * Operation: DECOMPRESS (4), else compress. Format: DEFLATE (0, raw), ZLIB (1), GZIP (2).
 */
public class CompressionStream
{
	public static final int COMPRESS = 3;
	public static final int DECOMPRESS = 4;

	public static final int DEFLATE = 0;
	public static final int ZLIB = 1;
	public static final int GZIP = 2;

	private ByteSink output;
	private int operation = COMPRESS;
	private int format = GZIP;
	private boolean last;
	private final ByteArrayOutputStream input = new ByteArrayOutputStream();

	public CompressionStream(ByteSink output)
	{
		this.output = output;
	}

	public void setOperation(int operation)
	{
		this.operation = operation;
	}

	public void setFormat(int format)
	{
		this.format = format;
	}

	public void setOutput(ByteSink output)
	{
		this.output = output;
	}

	/** Marks the input written so far as all there is. */
	public void setFinal(boolean last)
	{
		this.last = last;
	}

	public void write(byte[] buffer, int offset, int length)
	{
		input.write(buffer, offset, length);
	}

	public void writeAll(byte[] buffer)
	{
		write(buffer, 0, buffer.length);
	}

	/** Once the input is final, writes its compressed or decompressed form to the output. */
	public void finish() throws SqlException
	{
		if (!last)
		{
			return;
		}
		byte[] data = input.toByteArray();
		input.reset();
		try
		{
			if (operation == DECOMPRESS)
			{
				InputStream in = new ByteArrayInputStream(data);
				if (format == GZIP)
				{
					in = new GZIPInputStream(in);
				}
				else
				{
					in = new InflaterInputStream(in, new Inflater(format == DEFLATE));
				}
				byte[] buffer = new byte[8192];
				for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				{
					output.write(buffer, 0, n);
				}
				in.close();
			}
			else
			{
				ByteArrayOutputStream packed = new ByteArrayOutputStream();
				OutputStream out = format == GZIP ? new GZIPOutputStream(packed)
					: new DeflaterOutputStream(packed, new Deflater(Deflater.DEFAULT_COMPRESSION, format == DEFLATE));
				out.write(data);
				out.close();
				byte[] result = packed.toByteArray();
				output.write(result, 0, result.length);
			}
			output.flush();
		}
		catch (IOException e)
		{
			throw new SqlException("compression", "Could not " + (operation == DECOMPRESS ? "decompress" : "compress") + " the data: " + StringUtil.getMessage(e), e);
		}
	}
}
