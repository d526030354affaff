package ZenteVan;

/**
 * The script engine's log: writes script messages (info, warning, error) to the connection's
 * logger under the "Script" category. Without a logger nothing is written.
 */
public class Log
{
	private final Logger2 logger;

	public Log(Logger2 logger)
	{
		this.logger = logger;
	}

	/**
	 * Writes a message.
	 * @param source the script or component the message comes from
	 * @param level "error", "warning" or "info"
	 * @param message the text
	 */
	public void write(String source, String level, String message)
	{
		if (logger == null)
		{
			return;
		}
		int lvl = "error".equalsIgnoreCase(level) ? 1 : "warning".equalsIgnoreCase(level) ? 2 : 3;
		String text = StringUtil.isNullOrEmpty(source) ? message : "[" + source + "] " + message;
		logger.log(lvl, "Script", text);
	}

	/** Writes an error message and the error that caused it. */
	public void error(String message, Exception e)
	{
		write(null, "error", message);
		if (logger != null && e != null)
		{
			logger.logThrowable(1, "Script", e);
		}
	}
}
