package ZenteVan;

/**
 * Makes the requests of the Dropbox API (DropboxFolderLister, ChunkedUploader2, UploadChunk): the
 * transport settings of the connection and the OAuth access token (the token property) as a Bearer
 * authorization; a binary request sends octet-stream content, another one JSON.
 */
final class RequestFactory {
	private RequestFactory() {
	}

	static UploadRequest create(ConnectionSession session, boolean binary) throws SqlException {
		String token = session.getProperty("token");
		if (StringUtil.isEmpty(token)) {
			throw ExceptionBuilder.configError("No OAuth access token is set: the token property is empty.");
		}
		UploadRequest request = new UploadRequest(session.getProperties(), session.getConnection());
		request.setAuthorization("Bearer " + token);
		request.setTimeout(StringUtil.toInt(session.getConnectionSetting("Timeout"), 60));
		request.setAccept("application/json");
		request.setContentType(binary ? "application/octet-stream" : "application/json");
		return request;
	}
}
