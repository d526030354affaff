/*
 * Keeps a running CRC-32 across update calls; reset starts over, and getValue can be read at any
 * point without ending the run.
 */
package ZenteVan;

// Table-driven CRC-32 checksum (reflected polynomial 0xEDB88320).
public class Crc32 {
	public static final int[] crcTable = new int[256];
	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				if ((c & 1) != 0)
					c = 0xedb88320 ^ (c >>> 1);
				else
					c = (c >>> 1);
			}
			crcTable[n] = c;
		}
	}
	int crc = 0xffffffff;

	public void reset() {
		crc = 0xffffffff;
	}
	public void update(byte[] buf, int off, int len) {
		for (int n = 0; n < len; n++) {
			// The 0xff mask keeps sign-extended negative bytes within the table index range 0 to
			// 255.
			crc = crcTable[(crc ^ buf[off+ n]) & 0xff] ^ (crc >>> 8);
		}
	}
	public void update(int c) {
		crc = crcTable[(crc ^ c) & 0xff] ^ (crc >>> 8);
	}
	public int getValue() {
		return (crc ^ 0xffffffff);
	}
}
