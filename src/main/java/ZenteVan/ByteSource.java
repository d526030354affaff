package ZenteVan;

/**
 * What a component is given to send: either one plain text, or a code with three text parts
 * (for a syslog message: priority, host, application and the message).
 */
public class ByteSource {

	private final boolean plain;
	private final int code;
	private final String[] parts;

	public ByteSource(String text) {
		this.plain = true;
		this.code = 0;
		this.parts = new String[] { text };
	}

	public ByteSource(int code, String part1, String part2, String part3) {
		this.plain = false;
		this.code = code;
		this.parts = new String[] { part1, part2, part3 };
	}

	/** True for the one-text form. */
	public boolean isPlain() {
		return plain;
	}

	public int getCode() {
		return code;
	}

	/** Part 0 to 2 of the coded form; part 0 is the text of the plain form. */
	public String getPart(int index) {
		String p = parts[index];
		return p == null ? "" : p;
	}

	/** The text of the plain form, or the last part of the coded form. */
	public String getText() {
		return getPart(parts.length - 1);
	}
}
