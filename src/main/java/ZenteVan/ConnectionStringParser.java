package ZenteVan;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for connections: the hashes, HMACs and random bytes that the authenticators
 * sign their requests with.
 */
public class ConnectionStringParser
{
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Computes an HMAC.
	 *
	 * @param algorithm the MAC algorithm, e.g. HmacSHA256
	 * @param key the secret key
	 * @param data the data to sign
	 * @return the MAC of data
	 */
	public static byte[] hmac(String algorithm, byte[] key, byte[] data) throws SqlException
	{
		try
		{
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			return mac.doFinal(data);
		}
		catch (Exception e)
		{
			throw new SqlException("ConnectionStringParser", "Cannot compute " + algorithm + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Computes a message digest.
	 *
	 * @param algorithm the digest algorithm, with or without its dash: SHA256, SHA-256, SHA1, MD5, ...
	 * @param data the data to hash
	 * @return the digest of data
	 */
	public static byte[] digest(String algorithm, byte[] data) throws SqlException
	{
		String name = algorithm;
		if (name != null && name.toUpperCase().startsWith("SHA") && name.length() > 3 && name.charAt(3) != '-')
		{
			name = "SHA-" + name.substring(3);
		}
		try
		{
			return MessageDigest.getInstance(name).digest(data);
		}
		catch (Exception e)
		{
			throw new SqlException("ConnectionStringParser", "Cannot compute " + algorithm + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @param count the number of bytes
	 * @return count bytes from a secure random generator
	 */
	public static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Copies into an item the connection properties it does not have (set or default values).
	 *
	 * @param target the item, e.g. the configuration of an OAuth request
	 * @param connection the connection's settings
	 */
	public static void populate(InsertedRow target, ConnectionSettings2 connection) throws SqlException
	{
		for (String name : connection.getPropertyNames())
		{
			String value = connection.get(name);
			if (!StringUtil.isNullOrEmpty(value) && target.getValueCount(name) == 0)
			{
				target.setValue(name, value);
			}
		}
	}

	/** The connection's settings of an operation's context (its "connection" attribute), or null. */
	private static ConnectionSettings2 connectionOf(ExecutionContext4 context) throws SqlException
	{
		Object connection = context.readAttribute("connection");
		return connection instanceof ConnectionSettings2 ? (ConnectionSettings2) connection : null;
	}

	/** Whether the operation's connection is open (connected). */
	public static boolean isOpen(ExecutionContext4 context) throws SqlException
	{
		ConnectionSettings2 connection = connectionOf(context);
		return connection != null && connection.isConnected();
	}

	/** Whether the operation runs in legacy SQL: its useLegacySQL input, else the connection's UseLegacySQL. */
	public static boolean isLegacy(ExecutionContext4 context) throws SqlException
	{
		String value = context.getText("useLegacySQL");
		if (value == null)
		{
			ConnectionSettings2 connection = connectionOf(context);
			value = connection == null ? null : connection.getProperty("UseLegacySQL");
		}
		return StringUtil.toBoolean(value, false);
	}

	/** Whether a table listing asks for tables: no TableType filter, or TABLE among its values (each may list several, comma-separated). */
	public static boolean includeTables(ExecutionContext4 context) throws SqlException
	{
		return asksForType(context, "TABLE");
	}

	/** Whether a table listing asks for views: no TableType filter, or VIEW among its values. */
	public static boolean includeViews(ExecutionContext4 context) throws SqlException
	{
		return asksForType(context, "VIEW");
	}

	/** Whether a context attribute holds true (Boolean.TRUE or the text "true"). */
	private static boolean attributeIsTrue(ExecutionContext4 context, String name) throws SqlException
	{
		Object value = context.readAttribute(name);
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : value != null && StringUtil.toBoolean(String.valueOf(value), false);
	}

	/**
	 * Whether the operation is only asked for the description of its output (its caller sets the
	 * "metadata" attribute), not to run.
	 */
	public static boolean isMetadataRequest(ExecutionContext4 context) throws SqlException
	{
		return attributeIsTrue(context, "metadata");
	}

	/**
	 * Whether the operation runs for the driver itself rather than for a user's sys_* query (its
	 * caller sets the "internal" attribute): it then sees every BigQuery object, also those named
	 * like the driver's own catalog and schema, and leaves out the driver's own catalog.
	 */
	public static boolean isInternalRequest(ExecutionContext4 context) throws SqlException
	{
		return attributeIsTrue(context, "internal");
	}

	/** Whether projects and datasets named like the driver's own catalog and schema are listed too. */
	public static boolean includeHidden(ExecutionContext4 context) throws SqlException
	{
		return isInternalRequest(context);
	}

	/** Whether the names are BigQuery's own, even those of the driver's catalog and schema. */
	public static boolean isDefaultSource(ExecutionContext4 context) throws SqlException
	{
		return isInternalRequest(context);
	}

	/** Whether a schema listing leaves out the driver's own catalog. */
	public static boolean skipsDefaultCatalog(ExecutionContext4 context) throws SqlException
	{
		return isInternalRequest(context);
	}

	/**
	 * The dataset of a project that a (case-insensitive) schema name stands for: a row whose
	 * other:originalschemaname is the dataset's real name (the name itself when none matches).
	 */
	public static InsertedRow getSchemaRow(ExecutionContext4 context, String projectId, String schemaName) throws SqlException
	{
		InsertedRow config = TableListing.loadConfig(context, false);
		TableListing.setDefaults(config, projectId, null);
		String original = null;
		for (TableEntry dataset : TableListing.listDatasets(context, config, config.getValue("DataProjectId")))
		{
			if (dataset.name != null && dataset.name.equals(schemaName))
			{
				original = dataset.name;
				break;
			}
			if (original == null && dataset.name != null && dataset.name.equalsIgnoreCase(schemaName))
			{
				original = dataset.name;
			}
		}
		InsertedRow row = context.newValue();
		row.setValue("other:originalschemaname", original != null ? original : schemaName);
		return row;
	}

	private static boolean asksForType(ExecutionContext4 context, String type) throws SqlException
	{
		int count = context.getIndex("TableType");
		if (count == 0)
		{
			return true;
		}
		for (int i = 0; i < count; i++)
		{
			String value = context.readTextAt("TableType", i);
			for (String part : value == null ? new String[0] : value.split(","))
			{
				if (part.trim().equalsIgnoreCase(type))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The logger of the operation's connection, or null. */
	public static Logger2 getLogger(ExecutionContext4 context) throws SqlException
	{
		ConnectionSettings2 connection = connectionOf(context);
		return connection == null ? null : connection.getLogger();
	}

	/**
	 * The table of a dataset that a table name stands for when SupportCaseSensitiveTables is on
	 * (the names sys_tables gives, tables whose names differ only in case made unique): a row whose
	 * other:originalname is the table's real name. A name no table has matches ignoring case when
	 * ignoreCase is set; with none found it is an error when required, else the name itself.
	 */
	public static InsertedRow lookupTable(ExecutionContext4 context, String projectId, String datasetId, String tableName,
			boolean ignoreCase, boolean required) throws SqlException
	{
		InsertedRow config = TableListing.loadConfig(context, false);
		TableListing.setDefaults(config, projectId, datasetId);
		java.util.Hashtable<String, String> names = TableMetadataFetcher.resolveTableNames(
				TableListing.getTables(context, config, config.getValue("DataProjectId"), config.getValue("DatasetId"), true, true));
		String original = names.get(tableName);
		if (original == null && ignoreCase)
		{
			for (String name : names.keySet())
			{
				if (name.equalsIgnoreCase(tableName))
				{
					original = names.get(name);
					break;
				}
			}
		}
		if (original == null && required)
		{
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.METADATA, "Table not found: " + tableName));
		}
		InsertedRow row = context.newValue();
		row.setValue("other:originalname", original != null ? original : tableName);
		return row;
	}

	/**
	 * The value a WHERE clause gives a column (column = 'value', either way round, among the
	 * conditions joined by AND), or null when it gives none.
	 */
	public static String findValue(Expression2 criteria, String column)
	{
		if (criteria instanceof OrCondition)
		{
			OrCondition and = (OrCondition) criteria;
			if (!and.isAnd())
			{
				return null;
			}
			String value = findValue(and.getLeft(), column);
			return value != null ? value : findValue(and.getRight(), column);
		}
		if (criteria instanceof ParenExpr)
		{
			return findValue(((ParenExpr) criteria).getInner(), column);
		}
		if (criteria instanceof Comparison && ((Comparison) criteria).getOperator() == FilterOperator.EQUAL)
		{
			Comparison c = (Comparison) criteria;
			String value = valueFor(c.getLeft(), c.getRight(), column);
			return value != null ? value : valueFor(c.getRight(), c.getLeft(), column);
		}
		return null;
	}

	private static String valueFor(Expression2 name, Expression2 value, String column)
	{
		String columnName = name instanceof ColumnRef ? ((ColumnRef) name).getColumnName()
				: name instanceof ColumnExpression ? ((BaseExpression) name).getName() : null;
		if (columnName == null || !columnName.equalsIgnoreCase(column) || !(value instanceof Literal) || !((Literal) value).isLiteral())
		{
			return null;
		}
		return ((Literal) value).asString();
	}

	/** Whether the statement is sent to BigQuery as written: the QueryPassthrough input, else the connection's property. */
	public static boolean isQueryPassthrough(ExecutionContext4 context) throws SqlException
	{
		String value = context.getText("QueryPassthrough");
		if (value == null)
		{
			ConnectionSettings2 connection = connectionOf(context);
			value = connection == null ? null : connection.getProperty("QueryPassthrough");
		}
		return StringUtil.toBoolean(value, false);
	}

	/**
	 * The key of a statement's open Storage API read in the state store: its iteratorid when set,
	 * else one made for the stream it reads (StorageStreamName).
	 */
	public static String iteratorId(ExecutionContext4 context, InsertedRow params) throws SqlException
	{
		String id = params.getValue("iteratorid");
		if (!StringUtil.isNullOrEmpty(id))
		{
			return id;
		}
		return "iterator|" + StringUtil.valueOrDefault(params.getValue("StorageStreamName"), "");
	}

	/** The connection settings of an operation's context (its "connection" attribute), or null. */
	public static ConnectionSettings2 parse(ExecutionContext4 context) throws SqlException
	{
		return connectionOf(context);
	}

	/**
	 * The name of the index a key column stands in: BigQuery keeps no indexes, only the table's
	 * (unnamed) primary key, which is listed as the one index of its table.
	 */
	public static String getIndexName(ColumnInfo column)
	{
		return "PK_" + column.getTableName();
	}
}
