package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/**
 * A QUIC ACK frame (RFC 9000 19.3): the largest packet number acknowledged, the ACK delay
 * (microseconds scaled by the ack delay exponent) and the acknowledged ranges, highest first.
 * ackedPackets lists the packet numbers the frame acknowledges.
 */
class AckFrame extends QuicFrame {
	public long largestAcknowledged;
	public long ackDelay;
	/** The acknowledged ranges as {largest, smallest}, from the highest down. */
	public List<long[]> ranges = new ArrayList<long[]>();
	public List<Long> ackedPackets = new ArrayList<Long>();

	public AckFrame() {
		this.type = 2;
	}

	/** Builds the frame from packet numbers sorted from the highest down. */
	public AckFrame(List<Long> descending, long ackDelay) {
		this();
		this.ackDelay = ackDelay;
		this.ackedPackets.addAll(descending);
		long[] range = null;
		for (long n : descending) {
			if (range != null && n == range[1] - 1) {
				range[1] = n;
			} else {
				range = new long[] { n, n };
				this.ranges.add(range);
			}
		}
		this.largestAcknowledged = this.ranges.isEmpty() ? 0 : this.ranges.get(0)[0];
	}

	@Override
	public void read(FrameBuffer buffer) {
		this.largestAcknowledged = buffer.readVarLong();
		this.ackDelay = buffer.readVarLong();
		long count = buffer.readVarLong();
		long high = this.largestAcknowledged;
		long low = high - buffer.readVarLong();
		if (low < 0) {
			throw new IllegalArgumentException("ACK range below packet number zero");
		}
		this.ranges.clear();
		this.ackedPackets.clear();
		this.ranges.add(new long[] { high, low });
		for (long i = 0; i < count; i++) {
			high = low - buffer.readVarLong() - 2;
			low = high - buffer.readVarLong();
			if (low < 0) {
				throw new IllegalArgumentException("ACK range below packet number zero");
			}
			this.ranges.add(new long[] { high, low });
		}
		for (long[] r : this.ranges) {
			for (long n = r[0]; n >= r[1]; n--) {
				this.ackedPackets.add(n);
			}
		}
		if (this.type == 3) { // ECN counts
			buffer.readVarLong();
			buffer.readVarLong();
			buffer.readVarLong();
		}
	}

	@Override
	public void write(FrameBuffer buffer) {
		buffer.writeVarInt(2);
		buffer.writeVarLong(this.largestAcknowledged);
		buffer.writeVarLong(this.ackDelay);
		buffer.writeVarLong(this.ranges.size() - 1);
		long[] first = this.ranges.get(0);
		buffer.writeVarLong(first[0] - first[1]);
		long low = first[1];
		for (int i = 1; i < this.ranges.size(); i++) {
			long[] r = this.ranges.get(i);
			buffer.writeVarLong(low - r[0] - 2);
			buffer.writeVarLong(r[0] - r[1]);
			low = r[1];
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ACK: (Largest: " + this.largestAcknowledged + ", Delay: " + this.ackDelay + ", Ranges:");
		for (long[] r : this.ranges) {
			sb.append(' ').append(r[1]).append('-').append(r[0]);
		}
		return sb.append(')').toString();
	}
}
