package ZenteVan;

/**
 * A query of a statement that keeps OAuth state of its own (tokens, an authorization in progress);
 * RESET CREDENTIALS (OAuthCredentialsReset) makes it forget that state.
 */
public interface OAuthQuery
{
	/** Forgets the OAuth tokens and state the query keeps. */
	public void resetOAuth() throws Exception;
}
