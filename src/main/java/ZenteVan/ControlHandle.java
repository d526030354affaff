package ZenteVan;

/**
 * A resolver transport that can be switched on and off and sends DNS queries (DohSession).
 */
interface ControlHandle
{
	boolean isActive();

	void setActive(boolean active);

	void sendQuery(byte[] query) throws DriverException;

	/** Ends the session's work, closing its connection. */
	void finish();

	/** Gives up the session's resources. */
	void release();

	/** Stops a query under way. */
	void cancel();
}
