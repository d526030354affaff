package ZenteVan;

import java.io.File;

/**
 * Helpers of the storage providers and sessions (ConnectionSession, OracleCloudStorageProvider).
 */
class StorageUtil
{
	private static final String FILE_PREFIX = "file://";

	/** A local location (a path or a file:// URL) with a relative path made absolute. */
	static String resolvePath(String url)
	{
		if (url == null)
			return null;
		boolean hasScheme = url.regionMatches(true, 0, FILE_PREFIX, 0, FILE_PREFIX.length());
		String path = hasScheme ? url.substring(FILE_PREFIX.length()) : url;
		File file = new File(path);
		String resolved = file.isAbsolute() ? path : file.getAbsolutePath();
		return hasScheme ? FILE_PREFIX + resolved : resolved;
	}

	/** Sets the configuration's Region, when it has none, from the source's, else to the default. */
	static void applyRegion(InsertedRow config, TableMetadataSource source, String defaultRegion) throws SqlException
	{
		if (StringUtil.isEmpty(config.getValue("Region")))
			config.setValue("Region", StringUtil.coalesce(source.quoteIdentifier("Region"), defaultRegion));
	}
}
