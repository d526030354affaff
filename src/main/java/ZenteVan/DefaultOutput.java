package ZenteVan;

/**
 * The output of a download kept whole (buffered) or not; with a downloader attached, a failure
 * the downloader met while writing is thrown on close instead of a partial content being given.
 */
class DefaultOutput extends BaseStreamOutput {
	private BaseDownloader downloader;

	public DefaultOutput(ExecutionContext4 context, boolean buffered) throws SqlException {
		super(context);
		setBuffered(buffered);
	}

	public void attachRetry(BaseDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void close() {
		if (downloader != null && downloader.pendingError != null) {
			super.setBuffered(false);
			super.close();
			throw new DriverException(downloader.pendingError);
		}
		super.close();
	}
}
