package ZenteVan;

/** The RC2 encryptor of CipherSpec (CFB runs with a full-block feedback). */
class CipherEncryptor extends CryptoEngine
{
	CipherEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws DriverException2
	{
		init("RC2", key, iv, false, mode, padding);
	}
}
