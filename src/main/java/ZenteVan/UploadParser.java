package ZenteVan;

/**
 * Reads the paths of PUT, the statement that uploads a local file to Cloud Storage (it runs as
 * the UploadObject procedure): PUT [LOCAL [PATH]] 'local path' [TO] [REMOTE [PATH]] 'remote path'.
 */
class UploadParser {
	private final String localPath;
	private final String remotePath;

	/** Reads the statement from PUT on. */
	public UploadParser(TokenStream stream) throws SqlException {
		stream.expect("PUT");
		stream.accept("LOCAL");
		stream.accept("PATH");
		localPath = readPath(stream);
		stream.accept("TO");
		stream.accept("REMOTE");
		stream.accept("PATH");
		remotePath = readPath(stream);
	}

	/** A path: a string or a quoted name. */
	static String readPath(TokenStream stream) throws SqlException {
		Token t = stream.next();
		if (t.kind != TokenKind.String && t.kind != TokenKind.QuotedIdentifier) {
			throw stream.unexpected(t);
		}
		return t.text;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getRemotePath() {
		return remotePath;
	}
}
