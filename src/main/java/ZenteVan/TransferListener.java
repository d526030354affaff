package ZenteVan;

/**
 * What a file-system connection (FileSystemConnection) reports to its session while it works:
 * the requests it sends (logged), and the content it fetches, which goes to the session's sink
 * (OutputSink) or else to its pending chunk sink (ChunkSink), counted for a resumed transfer.
 * A ConnectionSession makes one for each connection it opens (the database connection options
 * are ConnectionOptions). As the handler of an HTTP request (RequestExecution.setHandler) it takes
 * the response body and logs the transport's messages; the other events need nothing of it.
 */
class TransferListener implements ParserCallback
{
	private static final LogComponent COMPONENT = new LogComponent("FileSystem");

	private final ConnectionSession session;
	private boolean autoCommit = true;
	private long bytesWritten;

	public TransferListener(ConnectionSession session)
	{
		this.session = session;
	}

	/** Logs a request the connection is about to send. */
	public void onRequest(String description)
	{
		Logger2 logger = session.getLogger();
		if (logger != null && logger.isLoggable(3, COMPONENT))
			logger.log(3, COMPONENT, description);
		ConnectionSession.debugLog(description);
	}

	/** Takes a block of the fetched content. */
	public void write(byte[] buffer, int offset, int length) throws SqlException
	{
		if (session.getCancellation() != null && session.getCancellation().isCancelled())
			throw ExceptionBuilder.error("The transfer was cancelled.");
		try
		{
			if (session.getSink() != null)
				session.getSink().write(buffer, offset, length);
			else if (session.getPending() != null)
				session.getPending().write(buffer, offset, length);
		}
		catch (Exception e)
		{
			throw ExceptionFactory.wrap(e);
		}
		bytesWritten += length;
	}

	/** With auto-commit off, a flush does not finish the pending chunk sink (the transfer goes on in parts). */
	public void setAutoCommit(boolean autoCommit)
	{
		this.autoCommit = autoCommit;
	}

	/** The bytes taken since the last flush. */
	public long getBytesWritten()
	{
		return bytesWritten;
	}

	/** Ends the current transfer: the sink is flushed and, with auto-commit, the pending chunk sink finished. */
	public void flush()
	{
		if (session.getSink() != null)
			session.getSink().flush();
		if (autoCommit && session.getPending() != null)
		{
			try
			{
				session.getPending().finish();
			}
			catch (Exception e)
			{
				throw new DriverException(e);
			}
		}
		bytesWritten = 0L;
	}

	/** Ends the work: what is pending is finished and the session's sink closed. */
	public void close()
	{
		autoCommit = true;
		flush();
		if (session.getSink() != null)
			session.getSink().close();
	}

	@Override
	public void onTransfer(int direction, byte[] data, int offset, int length)
	{
		if (direction != 1)
			return;
		try
		{
			write(data, offset, length);
		}
		catch (SqlException e)
		{
			throw new DriverException(e);
		}
	}

	@Override
	public void onLog(String message, int level, String logType)
	{
		Logger2 logger = session.getLogger();
		if (logger != null && logger.isLoggable(level, COMPONENT))
			logger.log(level, COMPONENT, message);
	}

	@Override
	public void onConnected(int code, String description)
	{
	}

	@Override
	public void onConnectionStatus(String event, int code, String description)
	{
	}

	@Override
	public void onStartTransfer(int direction)
	{
	}

	@Override
	public void onDisconnected(int code, String description)
	{
	}

	@Override
	public void onStatus(int code, String description)
	{
	}

	@Override
	public void onHeader(String field, String value)
	{
	}

	@Override
	public void onRedirect(String location, boolean[] accept)
	{
	}

	@Override
	public void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
	{
	}

	@Override
	public void onSslStatus(String message)
	{
	}

	@Override
	public void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure)
	{
	}

	@Override
	public void onEndTransfer(int direction)
	{
	}
}
