package ZenteVan;

/** Helpers of the CMS readers: whether data is base64 text, and the name of a content cipher. */
class CmsUtil
{
	/** Whether the bytes are all base64 characters or white space. */
	public static boolean isBase64Encoded(byte[] data, int offset, int length)
	{
		if (length <= 0)
			return false;
		for (int i = offset; i < offset + length; i++)
		{
			int c = data[i] & 0xFF;
			if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/' || c == '='
				|| c == '\r' || c == '\n' || c == ' ' || c == '\t'))
				return false;
		}
		return true;
	}

	/** The name of a content-encryption algorithm; for RC2 with its effective key length (RC2-40, ...). */
	public static String deriveKeyAlgorithm(String oid, int effectiveKeyLength)
	{
		switch (oid)
		{
			case "1.2.840.113549.3.2":
				return "RC2-" + (effectiveKeyLength > 0 ? effectiveKeyLength : 32);
			case "1.2.840.113549.3.4":
				return "RC4";
			case "1.2.840.113549.3.7":
				return "3DES";
			case "1.3.14.3.2.7":
				return "DES";
			case "2.16.840.1.101.3.4.1.2":
				return "AES128";
			case "2.16.840.1.101.3.4.1.22":
				return "AES192";
			case "2.16.840.1.101.3.4.1.42":
				return "AES256";
			case "2.16.840.1.101.3.4.1.6":
				return "AES128-GCM";
			case "2.16.840.1.101.3.4.1.26":
				return "AES192-GCM";
			case "2.16.840.1.101.3.4.1.46":
				return "AES256-GCM";
			default:
				return oid;
		}
	}
}
