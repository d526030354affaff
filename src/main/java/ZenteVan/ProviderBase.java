package ZenteVan;

/**
 * A database provider of the remoting (MySQL wire protocol) server: it publishes databases under a
 * name, made from a connection string, and says which privileges a user has on each
 * (InformationSchemaProvider publishes INFORMATION_SCHEMA, read-only).
 */
abstract class ProviderBase
{
	private final String name;
	private final String typeName;
	private final String connectionString;

	protected ProviderBase(String name, String typeName, String connectionString)
	{
		this.name = name;
		this.typeName = typeName;
		this.connectionString = connectionString;
	}

	/** The name the provider is published under. */
	public String getName()
	{
		return name;
	}

	/** The kind of provider. */
	public String getTypeName()
	{
		return typeName;
	}

	/** The connection string the provider is made from (e.g. database=INFORMATION_SCHEMA). */
	public String getConnectionString()
	{
		return connectionString;
	}

	/** The databases the provider publishes. */
	public abstract String[] getDatabaseNames();

	/** Publishes a database of the given type. */
	public abstract void registerDatabase(String databaseName, int type) throws Exception;

	/** Gives the privilege on a database. */
	public abstract void grantPrivilege(String databaseName, Privilege priv) throws Exception;

	/** Whether the privilege is held on a database. */
	public abstract boolean hasPrivilege(String databaseName, Privilege priv) throws Exception;
}
