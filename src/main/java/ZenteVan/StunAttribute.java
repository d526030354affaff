package ZenteVan;

import java.net.InetAddress;

/**
 * A STUN attribute (RFC 5389 15): a type and a value. Address attributes keep the address and
 * port, and are encoded (XOR-ed with the magic cookie and transaction id for the XOR types) when
 * the message is written.
 */
class StunAttribute {
	static final int MAGIC_COOKIE = 0x2112A442;

	private final int type;
	private byte[] value;
	private InetAddress address;
	private int port;
	private boolean xor;

	public StunAttribute(int type, byte[] value) {
		this.type = type;
		this.value = value == null ? new byte[0] : value;
	}

	public StunAttribute(int type, InetAddress address, int port, boolean xor) {
		this.type = type;
		this.address = address;
		this.port = port;
		this.xor = xor;
	}

	public int getType() {
		return type;
	}

	public boolean isAddress() {
		return address != null;
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	/** @return the value as sent (an address attribute without XOR) */
	public byte[] getValue() {
		return address == null ? value : encodeAddress(null);
	}

	/** The value as written in a message with the transaction id. */
	byte[] encode(byte[] transactionId) {
		return address == null ? value : encodeAddress(transactionId);
	}

	private byte[] encodeAddress(byte[] transactionId) {
		byte[] ip = address.getAddress();
		byte[] out = new byte[4 + ip.length];
		out[1] = (byte) (ip.length == 4 ? 1 : 2);
		int p = port;
		if (xor) {
			p ^= MAGIC_COOKIE >>> 16;
			byte[] mask = mask(transactionId);
			for (int i = 0; i < ip.length; i++) {
				ip[i] ^= mask[i];
			}
		}
		out[2] = (byte) (p >>> 8);
		out[3] = (byte) p;
		System.arraycopy(ip, 0, out, 4, ip.length);
		return out;
	}

	private static byte[] mask(byte[] transactionId) {
		byte[] mask = new byte[16];
		mask[0] = (byte) (MAGIC_COOKIE >>> 24);
		mask[1] = (byte) (MAGIC_COOKIE >>> 16);
		mask[2] = (byte) (MAGIC_COOKIE >>> 8);
		mask[3] = (byte) MAGIC_COOKIE;
		if (transactionId != null) {
			System.arraycopy(transactionId, 0, mask, 4, 12);
		}
		return mask;
	}

	/** Reads an address attribute's value; null when it is not a valid address. */
	static StunAttribute decodeAddress(int type, byte[] value, byte[] transactionId, boolean xor) {
		if (value.length < 8) {
			return null;
		}
		int length = value[1] == 1 ? 4 : value[1] == 2 ? 16 : 0;
		if (length == 0 || value.length < 4 + length) {
			return null;
		}
		int port = ((value[2] & 0xff) << 8) | (value[3] & 0xff);
		byte[] ip = new byte[length];
		System.arraycopy(value, 4, ip, 0, length);
		if (xor) {
			port ^= MAGIC_COOKIE >>> 16;
			byte[] mask = mask(transactionId);
			for (int i = 0; i < length; i++) {
				ip[i] ^= mask[i];
			}
		}
		try {
			return new StunAttribute(type, InetAddress.getByAddress(ip), port, false);
		} catch (java.net.UnknownHostException e) {
			return null;
		}
	}
}
