package ZenteVan;

/**
 * Checks the certificate a TLS server presents (see FailingSslValidator, CredentialsFactory).
 */
interface ChunkHandler
{
	/** Checks the server certificate (DER bytes); accepted[0] says whether it is accepted. */
	void readChunk(Logger2 logger, byte[] chunk, Object handle, boolean[] accepted);

	/** Whether the check applies to the connection. */
	boolean hasMore();
}
