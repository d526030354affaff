package ZenteVan;

/** The RC2 decryptor of CipherSpec (CFB runs with a full-block feedback). */
class CipherDecryptor extends CryptoEngine
{
	CipherDecryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws DriverException2
	{
		init("RC2", key, iv, true, mode, padding);
	}
}
