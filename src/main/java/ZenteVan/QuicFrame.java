package ZenteVan;

/**
 * A QUIC frame (RFC 9000 12.4): its type and how it is read from and written to a FrameBuffer
 * (the type is written by the frame, and read by whoever picks the frame class).
 */
abstract class QuicFrame {
	protected int type;

	public int getType() {
		return this.type;
	}

	public abstract void read(FrameBuffer buffer);

	public abstract void write(FrameBuffer buffer);
}
