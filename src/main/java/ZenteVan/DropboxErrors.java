package ZenteVan;

/**
 * The errors of the Dropbox API as the driver tells them: a path that cannot be looked up (HTTP 404,
 * or 409, the status of list_folder's path errors: not_found, not_folder...) is a not-found error
 * naming the path.
 */
final class DropboxErrors {
	private DropboxErrors() {
	}

	static ErrorChainException toException(String path, ErrorChainException ex) {
		String status = ExceptionFactory.statusCodeOf(ex);
		if ("404".equals(status) || "409".equals(status)) {
			return ExceptionBuilder.notFound(path, ex);
		}
		return ex;
	}
}
