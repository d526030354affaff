/*
 * A QUIC STOP_SENDING frame, type 5, holding a stream id and an application error code as
 * variable-length integers. read takes only the payload, so the type must already be consumed,
 * while write emits the type first.
 */
package ZenteVan;

class StopSendingFrame extends QuicFrame {
	public long streamId;
	public long errorCode;

	/**
	 * Fields are left at zero until read fills them.
	 */
	public StopSendingFrame() {
		this.type = 5;
	}

	public StopSendingFrame(long streamId, long errorCode) {
		this.type = 5;
		this.streamId = streamId;
		this.errorCode = errorCode;
	}

	@Override
	public void read(FrameBuffer buffer) {
		this.streamId = buffer.readVarLong();
		this.errorCode = buffer.readVarLong();
	}

	@Override
	public void write(FrameBuffer buffer) {
		// frame type first, then the payload
		buffer.writeVarInt(5);
		buffer.writeVarLong(this.streamId);
		buffer.writeVarLong(this.errorCode);
	}

	@Override
	public String toString() {
		return "STOP_SENDING: (StreamId: " + this.streamId + ", AppErrorCode: " + this.errorCode + ")";
	}
}
