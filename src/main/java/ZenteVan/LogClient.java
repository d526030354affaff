package ZenteVan;

import java.util.Locale;

/**
 * The settings of a logging and trace component: whether tracing is on, the trace and log
 * levels and the files they go to. A change made outside configuration is reported to the
 * handler as a property change.
 */
public class LogClient {

	/** Set while the owner applies its defaults: changes are then not reported. */
	public boolean configuring;

	private final MessageHandler handler;

	private boolean traceEnabled;
	private int traceLevel;
	private int logLevel;
	private String traceFile = "";
	private String logFile = "";

	public LogClient(MessageHandler handler, Object applicationContext) throws DriverException {
		this.handler = handler;
	}

	public void setTraceEnabled(boolean value) throws DriverException {
		traceEnabled = value;
		changed("TraceEnabled", String.valueOf(value));
	}

	public void setTraceLevel(int value) throws DriverException {
		traceLevel = value;
		changed("TraceLevel", String.valueOf(value));
	}

	public void setLogLevel(int value) throws DriverException {
		logLevel = value;
		changed("LogLevel", String.valueOf(value));
	}

	public void setTraceFile(String value) throws DriverException {
		traceFile = value == null ? "" : value;
		changed("TraceFile", traceFile);
	}

	public void setLogFile(String value) throws DriverException {
		logFile = value == null ? "" : value;
		changed("LogFile", logFile);
	}

	/** The value of an option by name (case does not matter). */
	public String getOption(String name) throws DriverException {
		String key = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
		switch (key) {
		case "traceenabled":
			return String.valueOf(traceEnabled);
		case "tracelevel":
			return String.valueOf(traceLevel);
		case "loglevel":
			return String.valueOf(logLevel);
		case "tracefile":
			return traceFile;
		case "logfile":
			return logFile;
		default:
			throw new DriverException(201, "Unknown option: " + name + ".");
		}
	}

	private void changed(String name, String value) {
		if (!configuring && handler != null)
			handler.propertyChanged(name, "", value);
	}
}
