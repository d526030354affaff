package ZenteVan;

/** Error while reading or decrypting an encrypted message, with its code. */
class DecryptionException extends DriverException
{
	public DecryptionException(int code, String message)
	{
		super(code, message);
	}
}
