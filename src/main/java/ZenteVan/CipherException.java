package ZenteVan;

/** Error of an asymmetric cipher operation (bad parameters, bad cipher text). */
public class CipherException extends DriverException2
{
	public CipherException(String message)
	{
		super(message);
	}
}
