/*
 * Describes an error by category, numeric code, message, optional details text and a map of string
 * extras. Unless told otherwise, details default to a formatted stack frame of whoever created the
 * object. The nested Builder fills a fresh instance step by step and supplies defaults when built.
 * appendTo and describe render the error, and describe optionally adds the details and every
 * extra.
 */
package ZenteVan;

import java.util.HashMap;
import java.util.Map;

public class ErrorInfo2 {
	private ErrorCategory category;
	private int code;
	private String message;
	private String details;
	private HashMap<String, String> extras = new HashMap<String, String>();

	public ErrorInfo2(ErrorCategory category, int code, String message,
			String details) {
		this.category = category;
		this.code = code;
		this.message = message;
		this.details = details;
	}

	public ErrorInfo2(ErrorCategory category, int code, String message) {
		// callerFrame(1) is evaluated inside this constructor, so it records the code that called
		// the constructor.
		this(category, code, message, callerFrame(1));
	}

	public ErrorInfo2(int code, String message) {
		this(categoryForCode(code), code, message, callerFrame(1));
	}

	public ErrorInfo2(ErrorCategory category, String message) {
		this(category, 0, message, callerFrame(1));
	}

	public ErrorInfo2(String message) {
		this(ErrorCategory.DATA_SOURCE, 0, message, callerFrame(1));
	}

	/**
	 * Maps the code's group number to a category; groups 5, 7 and any other unlisted group fall to
	 * RSB.
	 */
	public static ErrorCategory categoryForCode(int errorCode) {
		switch (ErrorCodes.groupOf(errorCode)) {
		case 1:
			return ErrorCategory.TCP;
		case 2:
			return ErrorCategory.TLS;
		case 3:
			return ErrorCategory.OAUTH;
		case 4:
			return ErrorCategory.HTTP;
		case 6:
			return ErrorCategory.SQL;
		case 8:
			return ErrorCategory.STORAGE;
		default:
			return ErrorCategory.RSB;
		}
	}

	public static String formatStackFrame(StackTraceElement frame) {
		// Produces text such as "  at pkg.Cls.run (Cls.java:42)", with two leading spaces.
		return StringUtil.format("  at {0}.{1} ({2}:{3})", false, frame
				.getClassName(), frame.getMethodName(), frame.getFileName(),
				Integer.valueOf(frame.getLineNumber()));
	}

	public static String callerFrame(int levelUp) {
		// Index 0 is Thread.getStackTrace and index 1 is this method, so levelUp counts frames
		// above this method's caller. A trace too short for the index returns null.
		int targetIndex = levelUp + 2;
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (trace.length > targetIndex) {
			return formatStackFrame(trace[targetIndex]);
		}
		return null;
	}

	public static String firstFrame(Throwable ex) {
		String detail = null;
		StackTraceElement[] trace = ex.getStackTrace();
		if (trace != null && trace.length > 0) {
			detail = formatStackFrame(trace[0]);
		}
		return detail;
	}

	protected ErrorInfo2() {
	}

	public ErrorCategory getCategory() {
		return category;
	}

	public int getCode() {
		return code;
	}

	/**
	 * A missing, empty or non-numeric vendor code extra yields 0.
	 */
	public int getVendorCode() {
		String strCode = getExtra("exception.vendor_code");
		if (StringUtil.isEmpty(strCode))
			return 0;
		try {
			return StringUtil.toInt(strCode, 0);
		} catch (NumberFormatException ex) {
		}
		return 0;
	}

	public String getMessage() {
		return message;
	}

	public String getDetails() {
		return details;
	}

	public String getExtra(String key) {
		if (extras.containsKey(key))
			return extras.get(key);
		return null;
	}

	public Iterable<String> getExtraKeys() {
		return extras.keySet();
	}

	public Map<String, String> copyExtras() {
		return new HashMap<String, String>(extras);
	}

	public void appendTo(StringBuilder sb, boolean showDetails) {
		sb.append(getCategory().toString());
		// A code of 0 is left out of the bracketed part.
		if (code != 0) {
			sb.append(" [").append(StringUtil.formatCode(getCode(), false))
					.append("]");
		}
		sb.append(" ").append(getMessage());
		if (showDetails) {
			if (details != null) {
				sb.append("\r\n").append(getDetails());
			}
			// The extras follow HashMap iteration order, which is not defined.
			for (String key : getExtraKeys()) {
				String value = extras.get(key);
				// Values containing CR or LF are encoded so each extra stays on one output line;
				// if encoding throws, the raw value is kept.
				if (value.contains("\r") || value.contains("\n")) {
					try {
						value = "(encoded) " + StringUtil.encode(value);
					} catch (RuntimeException ex) {
					}
				}
				sb.append("\r\n").append("  ");
				sb.append(key).append(": ").append(value);
			}
		}
	}

	public String describe(boolean showDetails) {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, showDetails);
		return sb.toString();
	}

	public static Builder fromThrowable(Throwable ex) {
		String details = firstFrame(ex);
		Builder builder = new Builder().setCategory(
				ErrorCategory.DATA_SOURCE).setCode(0).setMessage(
				StringUtil.messageOf(ex));
		if (ex instanceof SqlException) {
			// The code of a SQL exception is kept as the vendor code extra that getVendorCode
			// reads.
			builder.putExtra("exception.vendor_code", ((SqlException) ex).getCode());
		}
		// The throwable's top frame replaces the builder's default details only when it yields
		// text.
		if (!StringUtil.isEmpty(details)) {
			builder.setDetails(details);
		}
		return builder;
	}

	/**
	 * Every setter changes one shared instance. build and buildWithDefaults return that same
	 * object, so later setter calls still change it.
	 */
	public static class Builder {
		private static final Object[] EMPTY_ARGS = new Object[0];
		private ErrorInfo2 info = new ErrorInfo2();
		private boolean codeSet;
		private boolean categorySet;

		public Builder() {
			// Records the code that created the builder as the default details.
			info.details = ErrorInfo2.callerFrame(1);
		}

		public Builder setDetails(String details) {
			info.details = details;
			return this;
		}

		public Builder setCategory(ErrorCategory category) {
			this.categorySet = true;
			info.category = category;
			return this;
		}

		public Builder setCode(int value) {
			this.codeSet = true;
			info.code = value;
			return this;
		}

		public Builder setMessage(String value) {
			info.message = value;
			return this;
		}

		public Builder setFormattedMessage(String format, Object... args) {
			info.message = StringUtil.format(format, true, args);
			return this;
		}

		public Builder setTemplateMessage(MessageCatalog template, String key,
				Object... args) {
			info.message = MessageFormatter.format(template, key, args);
			return this;
		}

		public Builder setMessageFromResource(java.util.ResourceBundle resources, String key) {
			return setMessage(resources.getString(key));
		}

		public Builder setFormattedResourceMessage(java.util.ResourceBundle resources,
				String key, Object... args) {
			return setFormattedMessage(resources.getString(key), args);
		}

		public Builder putExtra(String key, String value) {
			// A null value is skipped; putExtraIfPresent also skips empty strings.
			if (value != null) {
				info.extras.put(key, value);
			}
			return this;
		}

		public Builder putExtraIfPresent(String key, String value) {
			if (!StringUtil.isEmpty(value)) {
				info.extras.put(key, value);
			}
			return this;
		}

		public Builder putMessageExtra() {
			// Copies the message as it stands now, so call this after setting the message.
			return putExtra("exception.message", info.message);
		}

		public ErrorInfo2 build() {
			// An unset code becomes 0. An unset category comes from the code, or is DATA_SOURCE
			// when the code is 0.
			if (!codeSet) {
				info.code = 0;
			}
			if (!categorySet) {
				if (info.code == 0) {
					info.category = ErrorCategory.DATA_SOURCE;
				} else {
					info.category = ErrorInfo2.categoryForCode(info.code);
				}
			}
			return info;
		}

		public ErrorInfo2 buildWithDefaults() {
			// Unlike build, this only fills a null category with RSB and leaves the code and flags
			// as they are.
			if (info.category == null) {
				info.category = ErrorCategory.RSB;
			}
			return info;
		}
	}
}
