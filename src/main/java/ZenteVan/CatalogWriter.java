package ZenteVan;

/**
 * Executable for catalogs queries.
 */
public class CatalogWriter implements Command
{
    /**
     * Result writer of this executable.
     */
    public ExecutionContext4 writer;

    @Override
    public String getName()
    {
     return "";
	}

    /**
     * Write catalogs from the connection parameters.
     * @param params Connection parameters.
     * @param open True if the default catalog row is to be written.
     * @throws SqlException Exception thrown if an error occurs while writing
     *         the catalogs.
     */
    private void writeCatalogs(final InsertedRow params, final boolean open)
        throws SqlException
    {
        // The default row comes first, ahead of any listed catalogs, and each row is flushed on
        // its own.
        if (open)
        {
            writer.setText("BaseCatalogName", "Fabrikam");
            writer.flush();
        }

        // Catalogs are only listed when an access token is present.
        if (!StringUtil.isNullOrEmpty(params.get("OAuthAccessToken")))
        {
            for (TableEntry catalog : TableListing.listCatalogs(writer, params))
            {
                writer.setText("BaseCatalogName", catalog.name);
                writer.flush();
            }
        }
    }

      /**
     * Write the catalogs for the given result writer.
     * @param io The ResultsWriter to use.
     * @throws SqlException Exception thrown if an error occurs while writing 
     *         the catalogs.
     */
	@Override
    public void execute(final ExecutionContext4 io) throws SqlException
	{
        // writeCatalogs and the listing read this field, so it must be assigned first; each call
        // replaces it.
        writer = io;

        final InsertedRow params = TableListing.loadConfig(writer, true);

        final boolean open = ConnectionStringParser.isOpen(writer);
        // Note the negation: the default catalog row is written only while the connection is not
        // open.
        writeCatalogs(params, !open);
	}
}
