package ZenteVan;

/**
 * A remote file-transfer client as its listing handler (DirectoryListingHandler) sees it: the root
 * path the listing is made under, whether its events are passed on, and whether it was stopped.
 */
class RemoteClient {
	/** Set when the listing is stopped: the entries that still arrive are dropped. */
	volatile boolean stopped;
	private final boolean enabled;
	private final String rootPath;

	RemoteClient(String rootPath, boolean enabled) {
		this.rootPath = rootPath == null ? "" : rootPath;
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getRootPath() {
		return rootPath;
	}
}
