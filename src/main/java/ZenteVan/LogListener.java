package ZenteVan;

/** Receives a component's log: events with a type, with detail, and data transfers (as text or bytes). */
public interface LogListener
{
	void logEvent(int type, String message);

	void logEventDetail(int type, String message, String extra);

	void logTransfer(String p1, String p2, String p3, String p4);

	void logTransferBytes(String p1, String p2, String p3, byte[] p4);
}
