package ZenteVan;

import java.util.Arrays;

/**
 * A growable byte buffer for QUIC frames with a read position, and the variable-length integers
 * of RFC 9000 16 (1, 2, 4 or 8 bytes, the first two bits giving the length).
 */
class FrameBuffer {
	public static final long MAX_VARINT = (1L << 62) - 1;

	private byte[] data;
	private int length;
	private int position;

	public FrameBuffer() {
		this.data = new byte[64];
	}

	public FrameBuffer(byte[] bytes, int offset, int count) {
		this.data = Arrays.copyOfRange(bytes, offset, offset + count);
		this.length = count;
	}

	public int remaining() {
		return this.length - this.position;
	}

	public int getPosition() {
		return this.position;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(this.data, this.length);
	}

	public void writeByte(int b) {
		if (this.length == this.data.length) {
			this.data = Arrays.copyOf(this.data, this.data.length * 2);
		}
		this.data[this.length++] = (byte) b;
	}

	public int readByte() {
		if (this.position >= this.length) {
			throw new IllegalStateException("QUIC frame truncated.");
		}
		return this.data[this.position++] & 0xff;
	}

	public void writeVarInt(int value) {
		writeVarLong(value);
	}

	public void writeVarLong(long value) {
		if (value < 0 || value > MAX_VARINT) {
			throw new IllegalArgumentException("Value out of the QUIC variable-length integer range: " + value);
		}
		int bytes = value < 0x40 ? 1 : value < 0x4000 ? 2 : value < 0x40000000L ? 4 : 8;
		int prefix = bytes == 1 ? 0 : bytes == 2 ? 1 : bytes == 4 ? 2 : 3;
		for (int i = bytes - 1; i >= 0; i--) {
			int b = (int) (value >>> (8 * i)) & 0xff;
			if (i == bytes - 1) {
				b |= prefix << 6;
			}
			writeByte(b);
		}
	}

	public long readVarLong() {
		int first = readByte();
		int bytes = 1 << (first >>> 6);
		long value = first & 0x3f;
		for (int i = 1; i < bytes; i++) {
			value = (value << 8) | readByte();
		}
		return value;
	}

	public int readVarInt() {
		return (int) readVarLong();
	}
}
