package ZenteVan;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A STUN message (RFC 5389 6): type (method and class), transaction id and attributes, with the
 * TURN attributes of RFC 5766 (LIFETIME, CHANNEL-NUMBER, XOR-PEER-ADDRESS, ...). Written with
 * MESSAGE-INTEGRITY (when given a key) and FINGERPRINT; read back checking the magic cookie.
 */
class StunMessage {
	static final int HEADER = 20;
	static final int ERROR_CODE = 0x0009;
	static final int LIFETIME = 0x000D;
	static final int CHANNEL_NUMBER = 0x000C;
	static final int USERNAME = 0x0006;
	static final int MESSAGE_INTEGRITY = 0x0008;
	static final int REALM = 0x0014;
	static final int NONCE = 0x0015;
	static final int SOFTWARE = 0x8022;
	static final int FINGERPRINT = 0x8028;

	private static final SecureRandom RANDOM = new SecureRandom();

	private int type;
	private byte[] transactionId = new byte[12];
	private final List<StunAttribute> attributes = new ArrayList<StunAttribute>();
	private boolean fingerprintValid = true;

	public StunMessage() {
		RANDOM.nextBytes(transactionId);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getTransactionId() {
		return transactionId;
	}

	public void newTransactionId() {
		RANDOM.nextBytes(transactionId);
	}

	public List<StunAttribute> getAttributes() {
		return attributes;
	}

	public boolean isFingerprintValid() {
		return fingerprintValid;
	}

	public void addAttribute(int attributeType, byte[] value) {
		attributes.add(new StunAttribute(attributeType, value));
	}

	/** Adds an attribute without a value (e.g. DONT-FRAGMENT). */
	public void addFlag(int attributeType) {
		addAttribute(attributeType, new byte[0]);
	}

	public void addLifetime(int seconds) {
		addAttribute(LIFETIME, int32(seconds));
	}

	public void addChannelNumber(int channel) {
		addAttribute(CHANNEL_NUMBER, new byte[] { (byte) (channel >>> 8), (byte) channel, 0, 0 });
	}

	/** Adds an address attribute, XOR-ed when its type is one of the XOR address types. */
	public void addAddress(int attributeType, String host, int port) {
		addAddress(attributeType, host, port, isXorType(attributeType));
	}

	public void addAddress(int attributeType, String host, int port, boolean xor) {
		try {
			attributes.add(new StunAttribute(attributeType, InetAddress.getByName(host), port, xor));
		} catch (java.net.UnknownHostException e) {
			throw new DriverException(e, 2012, "Cannot resolve " + host + ".");
		}
	}

	static boolean isXorType(int attributeType) {
		return attributeType == 0x0012 || attributeType == 0x0016 || attributeType == 0x0020 || attributeType == 0x8020;
	}

	public StunAttribute getAttribute(int attributeType) {
		for (StunAttribute a : attributes) {
			if (a.getType() == attributeType) {
				return a;
			}
		}
		return null;
	}

	public void copyFrom(StunMessage other) {
		type = other.type;
		transactionId = other.transactionId.clone();
		attributes.clear();
		attributes.addAll(other.attributes);
		fingerprintValid = other.fingerprintValid;
	}

	public int getLifetime() {
		StunAttribute a = getAttribute(LIFETIME);
		return a == null || a.getValue().length < 4 ? 0 : readInt(a.getValue(), 0);
	}

	/** @return the ERROR-CODE (class * 100 + number), or 0 */
	public int getErrorCode() {
		StunAttribute a = getAttribute(ERROR_CODE);
		if (a == null || a.getValue().length < 4) {
			return 0;
		}
		byte[] v = a.getValue();
		return (v[2] & 0x7) * 100 + (v[3] & 0xff);
	}

	public String getErrorReason() {
		StunAttribute a = getAttribute(ERROR_CODE);
		return a == null || a.getValue().length < 4 ? "" : new String(a.getValue(), 4, a.getValue().length - 4, StandardCharsets.UTF_8);
	}

	public String getSoftware() {
		return text(SOFTWARE);
	}

	public String text(int attributeType) {
		StunAttribute a = getAttribute(attributeType);
		return a == null ? "" : new String(a.getValue(), StandardCharsets.UTF_8);
	}

	static byte[] int32(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	static int readInt(byte[] b, int at) {
		return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
	}

	/** Writes the message; with a key, MESSAGE-INTEGRITY (HMAC-SHA1) is added, then FINGERPRINT. */
	public byte[] encode(byte[] integrityKey) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (StunAttribute a : attributes) {
			writeAttribute(body, a.getType(), a.encode(transactionId));
		}
		if (integrityKey != null) {
			byte[] partial = frame(body.toByteArray(), 24);
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(integrityKey, "HmacSHA1"));
				writeAttribute(body, MESSAGE_INTEGRITY, mac.doFinal(partial));
			} catch (java.security.GeneralSecurityException e) {
				throw new DriverException(e, 2013, "Cannot sign the STUN message: " + e.getMessage());
			}
		}
		byte[] partial = frame(body.toByteArray(), 8);
		CRC32 crc = new CRC32();
		crc.update(partial);
		writeAttribute(body, FINGERPRINT, int32((int) crc.getValue() ^ 0x5354554e));
		return frame(body.toByteArray(), 0);
	}

	/** Header and attributes, the length field counting extra bytes still to be added. */
	private byte[] frame(byte[] body, int extra) {
		byte[] out = new byte[HEADER + body.length];
		int length = body.length + extra;
		out[0] = (byte) ((type >>> 8) & 0x3f);
		out[1] = (byte) type;
		out[2] = (byte) (length >>> 8);
		out[3] = (byte) length;
		System.arraycopy(int32(StunAttribute.MAGIC_COOKIE), 0, out, 4, 4);
		System.arraycopy(transactionId, 0, out, 8, 12);
		System.arraycopy(body, 0, out, HEADER, body.length);
		return out;
	}

	private static void writeAttribute(ByteArrayOutputStream out, int attributeType, byte[] value) {
		out.write(attributeType >>> 8);
		out.write(attributeType);
		out.write(value.length >>> 8);
		out.write(value.length);
		out.write(value, 0, value.length);
		for (int pad = (4 - value.length % 4) % 4; pad > 0; pad--) {
			out.write(0);
		}
	}

	/** Reads a message; null when the bytes are not a STUN message. */
	public static StunMessage parse(byte[] data) {
		if (data.length < HEADER || (data[0] & 0xc0) != 0 || readInt(data, 4) != StunAttribute.MAGIC_COOKIE) {
			return null;
		}
		int length = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
		if (HEADER + length > data.length || length % 4 != 0) {
			return null;
		}
		StunMessage m = new StunMessage();
		m.type = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
		System.arraycopy(data, 8, m.transactionId, 0, 12);
		int at = HEADER;
		int end = HEADER + length;
		while (at + 4 <= end) {
			int attributeType = ((data[at] & 0xff) << 8) | (data[at + 1] & 0xff);
			int size = ((data[at + 2] & 0xff) << 8) | (data[at + 3] & 0xff);
			if (at + 4 + size > end) {
				return null;
			}
			byte[] value = new byte[size];
			System.arraycopy(data, at + 4, value, 0, size);
			if (attributeType == FINGERPRINT && size == 4) {
				CRC32 crc = new CRC32();
				byte[] partial = data.clone();
				int upTo = at + 8 - HEADER;
				partial[2] = (byte) (upTo >>> 8);
				partial[3] = (byte) upTo;
				crc.update(partial, 0, at);
				m.fingerprintValid = ((int) crc.getValue() ^ 0x5354554e) == readInt(value, 0);
			}
			StunAttribute attribute = null;
			if (attributeType == 0x0001 || isXorType(attributeType)) {
				attribute = StunAttribute.decodeAddress(attributeType, value, m.transactionId, attributeType != 0x0001);
			}
			m.attributes.add(attribute != null ? attribute : new StunAttribute(attributeType, value));
			at += 4 + size + (4 - size % 4) % 4;
		}
		return m;
	}
}
