package ZenteVan;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The packets received in one QUIC packet number space that still have to be acknowledged, and
 * the ACK alarm: an ack-eliciting packet must be acknowledged within the max ACK delay (25 ms).
 */
class AckTracker
{
	static final long MAX_ACK_DELAY_MS = 25;
	static final int ACK_DELAY_EXPONENT = 3;

	private final ReceiveManager owner;
	private final TreeSet<Long> pending = new TreeSet<Long>();
	public long largestPacketNum = -1;
	public long ackAlarm = 0;
	private long largestReceivedAt;

	public AckTracker(ReceiveManager owner)
	{
		this.owner = owner;
	}

	public void onPacketReceived(IncomingPacket packet)
	{
		if (!this.pending.add(packet.getPacketNumber()))
		{
			this.owner.log("duplicate packet " + packet.getPacketNumber());
			return;
		}
		if (packet.getPacketNumber() > this.largestPacketNum)
		{
			this.largestPacketNum = packet.getPacketNumber();
			this.largestReceivedAt = packet.getReceivedAt();
		}
		if (packet.isAckEliciting() && this.ackAlarm == 0)
		{
			this.ackAlarm = packet.getReceivedAt() + MAX_ACK_DELAY_MS;
		}
	}

	/** The ACK of the packets not yet known to be acknowledged by the peer; null when there are none. */
	public AckFrame generateAckFrame(boolean includeTime)
	{
		if (this.pending.isEmpty())
		{
			return null;
		}
		List<Long> descending = new ArrayList<Long>(this.pending.descendingSet());
		long delay = 0;
		if (includeTime)
		{
			delay = Math.max(0, System.currentTimeMillis() - this.largestReceivedAt) * 1000 >> ACK_DELAY_EXPONENT;
		}
		this.ackAlarm = 0;
		return new AckFrame(descending, delay);
	}

	/** The peer got an ACK of these packets: they need no acknowledging any more. */
	public void onAckedPackets(List<Long> packets)
	{
		if (packets != null)
		{
			this.pending.removeAll(packets);
		}
	}
}
