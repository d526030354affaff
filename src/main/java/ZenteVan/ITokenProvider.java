package ZenteVan;

/**
 * What a connection gets its authentication tokens from (ConnectionSettings2.getTokenProvider);
 * the RESET statements clear its tokens so that new ones are got.
 */
public interface ITokenProvider
{
	/** The access token the connection's requests carry: the one kept, else got (or refreshed) now. */
	public String getAccessToken() throws SqlException;

	/** Forgets the current token: the next request gets (or refreshes) a new one. */
	public void clearCurrent();

	/** Forgets every token kept, also the saved ones. */
	public void clearAll();
}
