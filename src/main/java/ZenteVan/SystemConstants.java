package ZenteVan;

import java.io.File;

/**
 * System-wide constants
 */
public class SystemConstants {
	/**
	 * empty byte array
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * empty char array
	 */
	public static final char[] EMPTY_CHARS = new char[0];

	/**
	 * the carriage return
	 */
	public static final byte[] CR = { 13 };

	/**
	 * the line feed or end-of-line delimiter
	 */
	public static final byte[] LF = { 10 };

	/**
	 * the space character
	 */
	public static final byte[] SPACE = { 32 };

	/**
	 * the tab character
	 */
	public static final byte[] TAB = { 9 };

	/**
	 * the carriage return followed by the line feed or end-of-line delimiter
	 */
	public static final byte[] CRLF = { 13, 10 };

	/**
	 * two carriage return and line feed pairs
	 */
	public static final byte[] DOUBLE_CRLF = { 13, 10, 13, 10 };

	/**
	 * a static constant defining File separator of the system
	 */
	public static final String FILE_SEPARATOR = File.separator;

	/**
	 * a static system constant defining line separator of the system
	 */
	public static final String LINE_SEPARATOR = getLineSeparator();

	/**
	 * a static system constant defining byte array line separator of the system
	 */
	public static final byte[] LINE_SEPARATOR_BYTES = ArrayUtils.toBytes(LINE_SEPARATOR);

	/**
	 * a constant defining the JDK version
	 */
	public static final String JDK_VERSION = getJdkVersion();

	/**
	 * returns line separator in string format
	 * 
	 * @return a String containing the linebreak character depending on the OS in which Java is running.
	 */
	public static String getLineSeparator() {
		// When line.separator is unset, CRLF is used.
		return System.getProperty("line.separator", "\r\n");
	}

	/**
	 * Returns "JDK" followed by the part of the java.version property after its first dot.
	 * 
	 * @return the java jdk version.
	 */
	public static String getJdkVersion() {
		// When java.version is unset, "1.1" is used, which gives "JDK1".
		String version = System.getProperty("java.version", "1.1");
		// Keeps what follows the first dot: "1.8.0_292" becomes "JDK8.0_292". With no dot, indexOf
		// is -1 and the whole string is kept, so "17" becomes "JDK17".
		return "JDK" + version.substring(version.indexOf(".") + 1);
	}
}
