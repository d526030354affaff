package ZenteVan;

/**
 * The part of the driver a log message comes from: a namespace (the log category that
 * LogModules selects) and an optional name shown after it.
 */
public final class LogComponent {

	private final String namespace;
	private final String name;

	public LogComponent(String namespace) {
		this(namespace, null);
	}

	public LogComponent(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	/** The namespace as the key the logger's category table uses. */
	public String getNamespaceKey() {
		return namespace == null ? null : StringUtil.normalizeKey(namespace);
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public LogComponent withNamespace(String namespace) {
		return new LogComponent(namespace, name);
	}

	public LogComponent withName(String name) {
		return new LogComponent(namespace, name);
	}

	/** Appends "[namespace] name: " (the parts that are set). */
	public void appendTo(StringBuilder sb) {
		if (namespace != null && namespace.length() > 0)
			sb.append('[').append(namespace).append("] ");
		if (name != null && name.length() > 0)
			sb.append(name).append(": ");
	}
}
