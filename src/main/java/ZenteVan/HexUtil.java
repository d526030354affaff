package ZenteVan;

/** Hexadecimal text of bytes. */
class HexUtil
{
	public static String toHex(byte[] data)
	{
		StringBuilder s = new StringBuilder(data.length * 2);
		for (byte b : data)
			s.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		return s.toString();
	}
}
