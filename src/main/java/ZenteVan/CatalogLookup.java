package ZenteVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The scripts of the provider's catalog (BigQueryCatalog) for a session: a stored procedure is a
 * script NAME.rsb, a table or view NAME.rsd. Finds a script, tells the parameters a procedure's
 * script declares (its input and output elements), and runs a script with the session's
 * operations, giving the items it pushed.
 */
public class CatalogLookup
{
	/** Kind of entry find() looks for: a table or view script (.rsd). */
	public static final int TABLE = 1;

	/** Kind of entry find() looks for: a stored procedure script (.rsb). */
	public static final int PROCEDURE = 2;

	private final ConnectionSettings2 session;
	private final Hashtable operations;

	/**
	 * @param session the session the scripts run for (its properties are the scripts' input)
	 * @param operations the operations the scripts may call, class by key; null for the provider's (ProviderRegistry.classMap)
	 */
	public CatalogLookup(ConnectionSettings2 session, Hashtable operations)
	{
		this.session = session;
		this.operations = operations != null ? operations : ProviderRegistry.classMap;
	}

	/**
	 * The catalog's script of that name (any case), as an entry of the kind asked (PROCEDURE or
	 * TABLE): its name is the script's name, its description the script's; null when the catalog has none.
	 */
	public TableEntry find(String scriptName, int kind) throws SqlException
	{
		BigQueryCatalog catalog = BigQueryCatalog.getInstance();
		if (!catalog.hasScript(scriptName))
		{
			scriptName = byTitle(catalog, scriptName);
			if (scriptName == null)
			{
				return null;
			}
		}
		ElementDef info = infoOf(catalog.getScript(scriptName), scriptName);
		String description = info == null ? null : first(info.getAttribute("desc"), info.getAttribute("description"));
		return new TableEntry(null, null, scriptName, kind == PROCEDURE ? "PROCEDURE" : "TABLE", description, null,
				false, null);
	}

	/**
	 * The input of a script run: the values given (by name) that the collector keeps. (The
	 * operations read the session's properties from the "connection" attribute run() sets.)
	 */
	public LogTarget compile(Hashtable values, ParamCollector collector) throws SqlException
	{
		LogTarget input = new LogTarget("_input");
		SchemaConnection given = new SchemaConnection(new LogTarget());
		for (Enumeration e = values.keys(); e.hasMoreElements();)
		{
			String name = String.valueOf(e.nextElement());
			Object value = values.get(name);
			given.setValue(name, value == null ? null : String.valueOf(value));
		}
		List<String> pairs = collector.collect(given);
		if (pairs != null)
		{
			for (int i = 0; i + 1 < pairs.size(); i += 2)
			{
				input.setValue(pairs.get(i), pairs.get(i + 1));
			}
		}
		return input;
	}

	/** Runs the entry's script with that input and gives the items it pushed, in order. */
	public List<LogTarget> run(LogTarget input, TableEntry entry) throws SqlException
	{
		return run(input, entry, "GET", null);
	}

	/** Runs the entry's script blocks of the method (POST, MERGE, DELETE for a table's DDL) for the statement. */
	public List<LogTarget> run(LogTarget input, TableEntry entry, String method, QuerySource query) throws SqlException
	{
		return run(input, entry, null, method, query, null);
	}

	/** Runs the entry's script for the statement with its parameters (sys_call for a routine's EXEC or CALL). */
	public List<LogTarget> run(LogTarget input, TableEntry entry, QuerySource query, QuerySettings args) throws SqlException
	{
		return run(input, entry, null, "GET", query, args);
	}

	/**
	 * Runs a table script as run() does, through the session's metadata cache when it reads tables,
	 * columns, procedures or their parameters: what it gave for a project, dataset and the table or
	 * procedure named (all: "") is kept, and given again until it is forgotten or SchemaCacheDuration
	 * (seconds) has passed since the cache was first filled.
	 */
	@SuppressWarnings("unchecked")
	public List<LogTarget> read(LogTarget input, TableEntry entry, QuerySource query) throws SqlException
	{
		String script = entry.getName().toUpperCase();
		MetadataType type = script.equals("SYS_TABLES.RSD") ? MetadataType.Tables : script.equals("SYS_TABLECOLUMNS.RSD") ? MetadataType.Columns
				: script.equals("SYS_SPS.RSD") ? MetadataType.Procedures : script.equals("SYS_SPPARAMS.RSD") ? MetadataType.SpParameters : null;
		if (type == null)
			return run(input, entry, "GET", query);
		MetadataCache cache = session.getMetadataCache();
		if (cache.isExpired(StringUtil.toInt(session.getProperty("SchemaCacheDuration"), 3600)))
		{
			cache.invalidate(MetadataType.Catalogs, null, null, null);
			cache.resetTimestamp();
		}
		String catalog = first(input.getValue("CatalogName"), session.getProperty("ProjectId"));
		String schema = first(input.getValue("SchemaName"), session.getProperty("DatasetId"));
		String name = StringUtil.orDefault(first(input.getValue("TableName"), input.getValue("ProcedureName")), "");
		List<Object> found = cache.lookup(type, catalog, schema, name, null);
		if (found != null)
			return new ArrayList<LogTarget>((List<LogTarget>) found.get(0));
		List<LogTarget> items = run(input, entry, "GET", query);
		cache.store(type, catalog, schema, name, new ArrayList<LogTarget>(items));
		return items;
	}

	/** Runs an operation itself for the statement (DatasetOperation for CREATE and DROP SCHEMA), as a script would push it. */
	public List<LogTarget> run(Command operation, QuerySource query) throws SqlException
	{
		// its input is the session's settings with the access token, as an operation hands them on to the next
		LogTarget input = new LogTarget("_input");
		input.setValue("OAuthAccessToken", session.getTokenProvider().getAccessToken());
		ConnectionStringParser.populate(new SchemaConnection(input), session);
		return run(input, null, operation, "GET", query, null);
	}

	private List<LogTarget> run(LogTarget input, TableEntry entry, Command operation, String method, QuerySource query, QuerySettings args) throws SqlException
	{
		final List<LogTarget> rows = new ArrayList<LogTarget>();
		ExecutionContext5 context = new ExecutionContext5(session, input, new PushCallback()
		{
			@Override
			public void push(ExecutionContext5 c, LogTarget item)
			{
				rows.add(item);
			}
		}, operations);
		context.setMethod(method);
		context.setAttribute("query", query);
		context.setAttribute("parameters", args);
		context.setAttribute("connection", session);
		context.setAttribute("bigqueryaudit", new AuditLog(session.getMemoryStore(), session.getProperty("AuditMode"),
				StringUtil.toInt(session.getProperty("AuditLimit"), 1000)));
		if (operation != null)
			context.invokeCommand(operation, input, null, null, null);
		else
			context.run(BigQueryCatalog.getInstance().getScript(entry.getName()), entry.getName());
		return rows;
	}

	/**
	 * The parameters the script of a procedure declares: its inputs (IN, mode 1; required when the
	 * script says so, with their default) and then its outputs (result columns, mode 3), all text.
	 * Empty when the catalog has no script for the procedure.
	 */
	public ParameterDef[] getProcedureColumns(String catalogName, String schemaName, String procedureName) throws SqlException
	{
		List<ParameterDef> parameters = new ArrayList<ParameterDef>();
		String scriptName = procedureName + ".rsb";
		BigQueryCatalog catalog = BigQueryCatalog.getInstance();
		ElementDef info = catalog.hasScript(scriptName) ? infoOf(catalog.getScript(scriptName), scriptName) : null;
		if (info != null)
		{
			Vector children = info.getChildren();
			for (String keyword : new String[] { "input", "output" })
			{
				for (int i = 0; i < children.size(); i++)
				{
					ElementDef child = (ElementDef) children.get(i);
					String name = child.getAttribute("name");
					if (!keyword.equals(child.getKeyword()) || name == null)
					{
						continue;
					}
					boolean required = "true".equalsIgnoreCase(child.getAttribute("required"));
					String values = child.getAttribute("values");
					parameters.add(new ParameterDef(parameters.size() + 1, name, name, procedureName, name, name,
							"input".equals(keyword) ? 1 : 3, Types.VARCHAR, 2000, 0, 0, required ? 0 : 1, required, null,
							child.getAttribute("default"), values == null ? null : StringUtil.split(values, ",")));
				}
			}
		}
		return parameters.toArray(new ParameterDef[parameters.size()]);
	}

	/**
	 * The driver's own procedures (the catalog's procedure scripts) as sys_procedures rows, in the
	 * driver's catalog and schema (CData, Google BigQuery) beside the routines BigQuery lists.
	 */
	public List<LogTarget> listProcedures() throws SqlException
	{
		List<LogTarget> rows = new ArrayList<LogTarget>();
		BigQueryCatalog catalog = BigQueryCatalog.getInstance();
		for (String name : catalog.getScriptNames())
		{
			ElementDef info = name.toUpperCase().endsWith(".RSB") ? infoOf(catalog.getScript(name), name) : null;
			if (info == null || info.getAttribute("title") == null)
			{
				continue;
			}
			LogTarget row = ownRow(info.getAttribute("title").replace(" ", "")); // "Get OAuth Access Token" is GetOAuthAccessToken
			row.setValue("Description", first(info.getAttribute("desc"), info.getAttribute("description")));
			row.setValue("ProcedureType", "PROCEDURE");
			rows.add(row);
		}
		return rows;
	}

	/** The parameters of one of the driver's own procedures as sys_procedureparameters rows: its inputs (IN), then its result columns (RESULT). */
	public List<LogTarget> listProcedureParameters(String procedureName) throws SqlException
	{
		List<LogTarget> rows = new ArrayList<LogTarget>();
		for (ParameterDef p : getProcedureColumns(null, null, procedureName))
		{
			LogTarget row = ownRow(procedureName);
			row.setValue("ParameterName", p.getName());
			row.setValue("Direction", p.getMode() == 1 ? "IN" : "RESULT");
			row.setValue("DataTypeName", "VARCHAR");
			row.setValue("IsRequired", String.valueOf(p.isRequired()));
			row.setValue("Ordinal", String.valueOf(rows.size() + 1));
			rows.add(row);
		}
		return rows;
	}

	private LogTarget ownRow(String procedureName)
	{
		LogTarget row = new LogTarget();
		row.setValue("CatalogName", "CData");
		row.setValue("SchemaName", session.getProductName());
		row.setValue("ProcedureName", procedureName);
		return row;
	}

	/** The columns a table script declares (the attr elements of its info), in order. */
	public String[] getTableColumns(String scriptName) throws SqlException
	{
		List<String> names = new ArrayList<String>();
		ElementDef info = infoOf(BigQueryCatalog.getInstance().getScript(scriptName), scriptName);
		Vector children = info == null ? new Vector() : info.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			ElementDef child = (ElementDef) children.get(i);
			if ("attr".equals(child.getKeyword()) && child.getAttribute("name") != null)
			{
				names.add(child.getAttribute("name"));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/** The script whose info title is the name asked (sys_procedures is SYS_SPS.RSD), with the same extension; null when none. */
	private static String byTitle(BigQueryCatalog catalog, String scriptName) throws SqlException
	{
		int dot = scriptName.lastIndexOf('.');
		String title = dot < 0 ? scriptName : scriptName.substring(0, dot);
		for (String name : catalog.getScriptNames())
		{
			if (dot >= 0 && !name.toUpperCase().endsWith(scriptName.substring(dot).toUpperCase()))
			{
				continue;
			}
			ElementDef info = infoOf(catalog.getScript(name), name);
			if (info != null && title.equalsIgnoreCase(info.getAttribute("title")))
			{
				return name;
			}
		}
		return null;
	}

	/** The info element of a script, or null when it has none. */
	private static ElementDef infoOf(String script, String scriptName) throws SqlException
	{
		Vector children = ElementDef.parse(script, scriptName).getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			ElementDef child = (ElementDef) children.get(i);
			if ("info".equals(child.getKeyword()))
			{
				return child;
			}
		}
		return null;
	}

	private static String first(String a, String b)
	{
		return a != null ? a : b;
	}
}
