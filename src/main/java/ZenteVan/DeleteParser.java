package ZenteVan;

/**
 * Reads the path of DELETE REMOTE PATH 'remote path', the statement that deletes a Cloud Storage
 * object (it runs as the DeleteObject procedure); the stream stands after REMOTE PATH.
 */
class DeleteParser {
	private final String remotePath;

	public DeleteParser(TokenStream stream) throws SqlException {
		remotePath = UploadParser.readPath(stream);
	}

	public String getRemotePath() {
		return remotePath;
	}
}
