package ZenteVan;

import java.io.InputStream;

/**
 * Writes a file of an ADLS Gen2 file system (AdlGen2FileSystem.upload): creates it (replacing a
 * file of the same path), appends the content in chunks of ChunkSize MB (4 by default) and
 * flushes it at its full length.
 */
class ContentWriter
{
	private final ConnectionSession config;

	public ContentWriter(ConnectionSession config)
	{
		this.config = config;
	}

	public void write(String path, InputStream content) throws ErrorChainException
	{
		AdlsClient client = new AdlsClient();
		try
		{
			String url = config.getProperty("ADLGen2Domain") + UrlUtils.joinPath(config.getProperty("ADLGen2FileSystem"), path, false);
			int chunkSize = StringUtil.toInt(config.getProperty("ChunkSize"), StringUtil.toInt(config.getConnectionSetting("ChunkSize"), 4)) * 1024 * 1024;
			client.execute(config, url + "?resource=file", "PUT", null);
			long position = 0L;
			for (;;)
			{
				byte[] buffer = new byte[chunkSize];
				int n = StringUtil.readFully(content, buffer);
				if (n <= 0)
					break;
				if (n < buffer.length)
				{
					byte[] part = new byte[n];
					System.arraycopy(buffer, 0, part, 0, n);
					buffer = part;
				}
				client.execute(config, url + "?action=append&position=" + position, "PATCH", buffer);
				position += n;
			}
			client.execute(config, url + "?action=flush&position=" + position, "PATCH", null);
		}
		catch (SqlException e)
		{
			throw ExceptionFactory.wrap(e);
		}
		finally
		{
			client.close();
		}
	}
}
