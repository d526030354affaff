package ZenteVan;

/** Receives the entries of a remote directory listing from a file-transfer client. */
interface ClientEventListener {
	void onFileEntry(String path, String name, int kind, String owner, long size, String group, String permissions, String modified, String created, boolean hidden, boolean link, int flags);

	void onEmptyEvent(String first, String second, String third, String fourth, String fifth);

	void onDirectoryEntry(String path);
}
