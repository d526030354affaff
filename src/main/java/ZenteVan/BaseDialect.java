package ZenteVan;

/**
 * Base of the cache database dialects (CsvDriver, CouchbaseSyncDialect): the dialect's name and the
 * features (options) it is used with, over the metadata source of the connection.
 */
public abstract class BaseDialect {
	protected final TableMetadataSource source;

	protected BaseDialect(TableMetadataSource source) {
		this.source = source;
	}

	/** A fresh set of options for this dialect; subclasses switch on what they support. */
	public ConnectionOptions getFeatures() {
		return new ConnectionOptions();
	}

	public abstract String getDialectName();
}
