/*
 * Relays directory-listing callbacks from a remote client into a data sink as entries relative to
 * the client's root path. Excluded paths are dropped, nothing is sent once the client is stopped,
 * and output is filtered while the owner is disabled. File events carry their size and
 * modification time, while directory events are sent with zero size and empty times.
 */
package ZenteVan;

class DirectoryListingHandler extends ForwardingSink implements ClientEventListener {
	private RemoteClient owner;

	public DirectoryListingHandler(DataSink target) {
		super(target);
	}

	public void setOwner(RemoteClient owner) {
		this.owner = owner;
	}

	@Override
	protected boolean isFiltered() {
		return this.owner != null && !this.owner.isEnabled();
	}

	@Override
	public void onFileEntry(String path, String name, int kind, String owner, long size, String group, String permissions, String modified, String created, boolean hidden, boolean link, int flags) {
		// setOwner must be called before events arrive, since the owner is dereferenced here
		// whenever a sink is present.
		if (this.sink != null && !this.owner.stopped) {
			RootPathFilter root = new RootPathFilter();
			root.setPath(this.owner.getRootPath());
			if (root.isExcluded(path)) {
				return;
			}

			// A trailing slash marks a directory and is removed, so "docs/" is sent as "docs" with
			// the directory flag set.
			boolean isDirectory = path.endsWith("/");
			if (isDirectory) {
				path = path.substring(0, path.length() - 1);
			}

			// report paths relative to the root
			if (root.length() > 0 && path.startsWith(root.getPrefix())) {
				path = path.substring(root.length());
			}

			this.sink.addEntry(path, isDirectory, size, modified, "");
		}

	}

	@Override
	public void onEmptyEvent(String first, String second, String third, String fourth, String fifth) {
	}

	@Override
	public void onDirectoryEntry(String path) {
		if (this.sink != null && !this.owner.stopped) {
			RootPathFilter root = new RootPathFilter();
			root.setPath(this.owner.getRootPath());
			if (root.isExcluded(path)) {
				return;
			}

			// Here too, only a path ending in "/" is flagged as a directory.
			boolean isDirectory = path.endsWith("/");
			if (isDirectory) {
				path = path.substring(0, path.length() - 1);
			}

			if (root.length() > 0 && path.startsWith(root.getPrefix())) {
				path = path.substring(root.length());
			}

			this.sink.addEntry(path, isDirectory, 0L, "", "");
		}

	}
}
