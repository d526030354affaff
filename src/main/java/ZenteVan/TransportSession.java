package ZenteVan;

/**
 * The QUIC connection a ReceiveManager works for: where ACKs are sent and where it logs.
 */
interface TransportSession
{
	/** Sends ACK frames of a packet number space. */
	interface Sender
	{
		/**
		 * @param space the packet number space
		 * @param immediate whether to send now rather than when the ACK alarm goes off
		 * @param largest the largest packet number received in the space
		 */
		void sendAck(int space, boolean immediate, long largest);
	}

	Sender getSender();

	void log(String message);
}
