package ZenteVan;

/**
 * The WebHDFS REST operations (the op= parameter of a FileOperationRequest).
 */
final class FileSystemApi
{
	private FileSystemApi()
	{
	}

	enum Operation
	{
		OPEN, GETFILESTATUS, LISTSTATUS, GETCONTENTSUMMARY, GETFILECHECKSUM, GETHOMEDIRECTORY,
		CREATE, MKDIRS, CREATESYMLINK, RENAME, SETREPLICATION, SETOWNER, SETPERMISSION, SETTIMES,
		APPEND, CONCAT, TRUNCATE, DELETE, CREATESNAPSHOT, DELETESNAPSHOT, RENAMESNAPSHOT
	}

	/** The operation's name as the op= parameter gives it. */
	static String nameOf(Operation operation)
	{
		return operation == null ? null : operation.name();
	}
}
