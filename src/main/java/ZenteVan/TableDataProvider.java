package ZenteVan;

/** A source of tables held by the driver itself (temporary tables), looked up by their handle. */
public interface TableDataProvider
{
	/** The table held for that handle, or null when there is none. */
	CachedTable getCachedTable(ConnectionHandle2 table) throws Exception;
}
