package ZenteVan;

import java.util.HashMap;

class OracleCloudStorageProvider extends ConnectionBase {
	public static final OracleCloudStorageProvider instance = new OracleCloudStorageProvider();

	/**
	 * The private constructor leaves instance as the only object of this class.
	 */
	private OracleCloudStorageProvider() {
		super("oracle cloud storage", "os://", false, false, true, false);
	}

	@Override
	public HashMap<String, String> parseUrl(String url) throws SqlException {
		return OracleStorageSupport.parseUrl(url, this.getPrefix());
	}

	@Override
	public void configure(TableMetadataSource source, ExecutionContext4 context, InsertedRow config) throws SqlException {
		StorageUtil.applyRegion(config, source, "us-ashburn-1");
		// take the namespace from the source when the configuration has none
		if (StringUtil.isEmpty(config.getValue("OracleNamespace")) && !StringUtil.isEmpty(source.quoteIdentifier("OracleNamespace"))) {
			config.setValue("OracleNamespace", source.quoteIdentifier("OracleNamespace"));
		}

	}

	@Override
	protected FileSystemConnection createConnection(ConnectionSession session, TransferListener options) throws SqlException {
		return OracleStorageSupport.openConnection(session, options);
	}
}
