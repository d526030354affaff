package ZenteVan;

/**
 * A failed Google Cloud Storage request: the HTTP status it was answered with (0 when none came).
 */
public class CloudStorageException extends SqlException
{
	private final int status;

	public CloudStorageException(int status, String message, Throwable cause)
	{
		super("cloudstorage", message, cause);
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
