package ZenteVan;

/**
 * A resource that is opened before use and closed after it.
 */
interface Lifecycle {
	void open() throws Exception;

	void close() throws Exception;
}
