package ZenteVan;

/**
 * Listener interface to publish config data to the application.
 */
public interface ConfigListener
{
	/**
	 * Receives the configuration as a table metadata source.
	 */
	void onConfig(TableMetadataSource config);
}
