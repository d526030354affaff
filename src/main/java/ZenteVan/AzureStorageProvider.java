package ZenteVan;

import java.util.HashMap;

/**
 * The Azure storage providers (Providers.azureBlob, azureFiles, adlsGen2, adlsGen2Secure):
 * azureblob://container/path, azurefile://share/path, abfs[s]://filesystem[@account.dfs...]/path.
 * Blob and Files connections find the container or share in the path; an ADLS Gen2 location
 * names its file system (and maybe the account) before the path.
 */
class AzureStorageProvider extends ConnectionBase
{
	static final int BLOB = 0;
	static final int FILES = 1;
	static final int ADLS_GEN2 = 2;

	private final int kind;

	AzureStorageProvider(String name, String prefix, int kind)
	{
		super(name, prefix, kind == FILES, false, false, kind != BLOB);
		this.kind = kind;
	}

	@Override
	public HashMap<String, String> parseUrl(String url) throws SqlException
	{
		HashMap<String, String> params = new HashMap<String, String>();
		String rest = ConnectionStrings.normalize(url).substring(getPrefix().length());
		if (kind != ADLS_GEN2)
		{
			params.put("cdata_internal_absolute_path", rest);
			return params;
		}
		int slash = rest.indexOf('/');
		String authority = slash < 0 ? rest : rest.substring(0, slash);
		String path = slash < 0 ? "/" : rest.substring(slash);
		int at = authority.indexOf('@');
		if (at >= 0)
		{
			String host = authority.substring(at + 1);
			int dot = host.indexOf('.');
			params.put("ADLGen2Account", dot < 0 ? host : host.substring(0, dot));
			authority = authority.substring(0, at);
		}
		if (StringUtil.isEmpty(authority))
			throw ExceptionBuilder.error("The '{0}' location has no file system. Possible formats are: "
					+ "{1}filesystem/path or {1}filesystem@account.dfs.core.windows.net/path", url, getPrefix());
		params.put("ADLGen2FileSystem", authority);
		params.put("cdata_internal_absolute_path", path);
		return params;
	}

	@Override
	protected FileSystemConnection createConnection(ConnectionSession session, TransferListener options) throws SqlException
	{
		switch (kind)
		{
		case BLOB:
			return new CloudStorageConnection(session, options);
		case FILES:
			return new AzureFileSystem(session, options);
		default:
			return new AdlGen2FileSystem(session, options);
		}
	}
}
