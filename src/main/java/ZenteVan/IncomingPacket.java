package ZenteVan;

/**
 * A QUIC packet as received: its packet number space (0 Initial, 1 Handshake, 2 application
 * data; -1 when it belongs to none), its number, whether it asks for an ACK, and when it came.
 */
class IncomingPacket
{
	private final int space;
	private final long packetNumber;
	private final boolean ackEliciting;
	private final long receivedAt;

	public IncomingPacket(int space, long packetNumber, boolean ackEliciting)
	{
		this.space = space;
		this.packetNumber = packetNumber;
		this.ackEliciting = ackEliciting;
		this.receivedAt = System.currentTimeMillis();
	}

	public int getSpace()
	{
		return this.space;
	}

	public long getPacketNumber()
	{
		return this.packetNumber;
	}

	public boolean isAckEliciting()
	{
		return this.ackEliciting;
	}

	public long getReceivedAt()
	{
		return this.receivedAt;
	}
}
