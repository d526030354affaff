package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * A stage of the query pipeline between the planner stages and BigQuery: it runs what the
 * provider's catalog scripts answer (a stored procedure of the catalog, a SELECT from a sys_*
 * table or a view such as Projects, a table's CREATE, ALTER or DROP, a dataset's) and hands every other statement and catalog request on to the
 * stage below it (SourceValidator).
 */
public class ColumnValidator extends AbstractMetadata
{
	public ColumnValidator(TableMetadataSource settings, ColumnCatalog delegate)
	{
		super(settings, delegate);
	}

	@Override
	public RowCursor execute(Connection2 plan, QuerySettings args, int maxRows) throws Exception
	{
		Hashtable sources = plan.getResultSet().getSources();
		if (sources != null && sources.get("DataMetadata") instanceof CatalogLookup && sources.get("SpName") instanceof ConnectionHandle2)
		{
			CatalogLookup catalog = (CatalogLookup) sources.get("DataMetadata");
			String name = ((ConnectionHandle2) sources.get("SpName")).getName();
			TableEntry entry = catalog.find(name + ".rsb", CatalogLookup.PROCEDURE);
			if (entry != null)
				return runProcedure(catalog, entry, catalog.getProcedureColumns(null, null, name), plan.getResultSet().getPlan(), args);
			// a routine of the dataset: the sys_call script (CallStatement) runs it as its CALL
			return rowsOf(new ColumnMetadata2[0], catalog.run(new LogTarget("_input"), catalog.find("sys_call.rsd", CatalogLookup.TABLE), plan.getResultSet().getPlan(), args));
		}
		// a table's DDL runs the sys_tables script's block of its method (its create, alter and drop table operations)
		StatementType type = plan.getResultSet().getPlan().getStatementType();
		String method = type == StatementType.CREATE_TABLE ? "POST" : type == StatementType.ALTER_TABLE ? "MERGE"
				: type == StatementType.DROP_TABLE ? "DELETE" : null;
		// a DDL statement resets what the catalog read (ResetSchemaCacheOnDDL)
		if ((method != null || type == StatementType.CREATE_SCHEMA || type == StatementType.DROP_SCHEMA)
				&& Boolean.TRUE.equals(((ConnectionSettings2) settings).getParameter(ConnectionSetting.ResetSchemaCacheOnDDL)))
			((ConnectionSettings2) settings).getMetadataCache().invalidate(MetadataType.Catalogs, null, null, null);
		if (type == StatementType.CREATE_SCHEMA || type == StatementType.DROP_SCHEMA)
		{
			// a dataset's CREATE and DROP SCHEMA are its REST calls
			new CatalogLookup((ConnectionSettings2) settings, null).run(new DatasetOperation(), plan.getResultSet().getPlan());
			return new TaskRunner((ConnectionSettings2) settings, null).setUpdateCount(0).build();
		}
		if (method != null)
		{
			CatalogLookup catalog = new CatalogLookup((ConnectionSettings2) settings, null);
			catalog.run(new LogTarget("_input"), catalog.find("sys_tables.rsd", CatalogLookup.TABLE), method, plan.getResultSet().getPlan());
			return new TaskRunner((ConnectionSettings2) settings, null).setUpdateCount(0).build();
		}
		RootNode root = plan.getResultSet().getPlan().getRoot();
		if (root != null && root.getTableName() != null && (root.getJoins() == null || root.getJoins().size() == 0))
		{
			CatalogLookup catalog = new CatalogLookup((ConnectionSettings2) settings, null);
			TableEntry entry = catalog.find(root.getTableName() + ".rsd", CatalogLookup.TABLE);
			if (entry != null)
				return selectFromScript(catalog, entry, plan.getResultSet().getPlan(), args);
		}
		return super.execute(plan, args, maxRows);
	}

	// Runs a procedure's script with the call's arguments (by name, or by position in the script's inputs); its outputs are the columns.
	private RowCursor runProcedure(CatalogLookup catalog, TableEntry entry, ParameterDef[] parameters, QuerySource call, QuerySettings args) throws Exception
	{
		List<ParameterDef> inputs = new ArrayList<ParameterDef>();
		List<ColumnMetadata2> outputs = new ArrayList<ColumnMetadata2>();
		for (ParameterDef p : parameters)
		{
			if (p.getMode() == 3)
				outputs.add(textColumn(outputs.size() + 1, entry.getName(), p.getName()));
			else
				inputs.add(p);
		}
		Hashtable values = new Hashtable();
		StatementBase statement = call.getExecCall();
		for (int i = 0; statement != null && i < statement.getArguments().size(); i++)
		{
			String name = i < statement.getArgumentNames().size() ? statement.getArgumentNames().get(i) : null;
			name = StringUtil.isNullOrEmpty(name) ? (i < inputs.size() ? inputs.get(i).getName() : null) : name.replaceFirst("^@", "");
			Expression2 argument = statement.getArguments().get(i);
			Object value = !(argument instanceof Literal) ? null : ((Literal) argument).isParameter()
					? args.get(((Literal) argument).getParameterIndex()).getValue() : argument.getValue().asString((String) null);
			if (name != null && value != null)
				values.put(name, value);
		}
		boolean fromStatement = !values.isEmpty();
		for (int i = 0; !fromStatement && args != null && i < args.size(); i++)
		{
			Parameter arg = args.get(i);
			String name = StringUtil.isNullOrEmpty(arg.getName()) ? (i < inputs.size() ? inputs.get(i).getName() : null)
					: arg.getName().replaceFirst("^@", "");
			if (name != null && arg.getValue() != null)
				values.put(name, arg.getValue());
		}
		List<LogTarget> items = catalog.run(catalog.compile(values, new ParamCollector(new String[0])), entry);
		return rowsOf(outputs.toArray(new ColumnMetadata2[outputs.size()]), items);
	}

	// Runs a table script with the WHERE's equalities as its input, keeps the rows they match and evaluates the select list.
	private RowCursor selectFromScript(CatalogLookup catalog, TableEntry entry, QuerySource query, QuerySettings args) throws Exception
	{
		RootNode root = query.getRoot();
		Hashtable values = new Hashtable();
		equalities(root.getWhere(), args, values);
		// the driver's own procedures (the catalog's scripts) stand beside the routines the operations list
		Object procedure = values.get("ProcedureName");
		boolean own = procedure != null && BigQueryCatalog.getInstance().hasScript(procedure + ".rsb");
		List<LogTarget> items = own && "SYS_SPPARAMS.RSD".equalsIgnoreCase(entry.getName())
				? catalog.listProcedureParameters(String.valueOf(procedure))
				: catalog.read(catalog.compile(values, new ParamCollector(new String[0])), entry, query);
		if ("SYS_SPS.RSD".equalsIgnoreCase(entry.getName()))
			items.addAll(catalog.listProcedures());
		else if (procedure == null && "SYS_SPPARAMS.RSD".equalsIgnoreCase(entry.getName()))
			for (LogTarget ownProcedure : catalog.listProcedures()) // no single procedure named: each of the driver's own
				items.addAll(catalog.listProcedureParameters(ownProcedure.getValue("ProcedureName")));
		String[] names = catalog.getTableColumns(entry.getName());
		// the columns a script declares, then the further names its items carry (all of them when it declares "*")
		java.util.LinkedHashSet<String> all = new java.util.LinkedHashSet<String>(java.util.Arrays.asList(names));
		for (LogTarget item : items)
			for (Object key : item.getKeys("*", false))
				if (!String.valueOf(key).matches(".*[@:#].*"))
					all.add(String.valueOf(key).replaceFirst("^Base(?=[A-Z])", ""));
		names = all.toArray(new String[all.size()]);
		ColumnMetadata2[] columns = new ColumnMetadata2[names.length];
		for (int i = 0; i < names.length; i++)
			columns[i] = textColumn(i + 1, root.getTableName(), names[i]);
		List<LogTarget> kept = new ArrayList<LogTarget>();
		for (LogTarget item : items)
		{
			boolean match = true;
			for (Object name : values.keySet())
			{
				String value = item.getValue((String) name);
				match &= value == null || value.equalsIgnoreCase(String.valueOf(values.get(name)));
			}
			if (match)
				kept.add(item);
		}
		return rowsOf(columns, kept);
	}

	// The column = value comparisons of a WHERE (joined by AND), by column name.
	private static void equalities(Expression2 criteria, QuerySettings args, Hashtable values) throws Exception
	{
		if (criteria instanceof OrCondition && ((OrCondition) criteria).getOperator() == LogicalOperator.And)
		{
			equalities(((OrCondition) criteria).getLeft(), args, values);
			equalities(((OrCondition) criteria).getRight(), args, values);
		}
		else if (isInput(criteria))
		{
			Literal right = (Literal) ((Comparison) criteria).getRight();
			Object value = right.isParameter() ? args.get(right.getParameterIndex()).getValue() : right.getValue().asString((String) null);
			if (value != null)
				values.put(StringUtil.unquote(((BaseExpression) ((Comparison) criteria).getLeft()).getName(), true), value);
		}
	}

	/** A WHERE term a table script takes as its input: column = value. */
	static boolean isInput(Expression2 criteria)
	{
		return criteria instanceof Comparison && ((Comparison) criteria).getOperator() == FilterOperator.EQUAL
				&& ((Comparison) criteria).getLeft() instanceof BaseExpression && ((Comparison) criteria).getRight() instanceof Literal;
	}

	private static ColumnMetadata2 textColumn(int index, String table, String name)
	{
		return new ColumnMetadata2(index, null, null, table, null, name, name, java.sql.Types.VARCHAR, 2000, 0, 0,
				false, true, true, true, false, false, false, "VARCHAR", null, null);
	}

	private RowCursor rowsOf(ColumnMetadata2[] columns, List<LogTarget> items) throws Exception
	{
		Vector<Vector> rows = new Vector<Vector>();
		for (LogTarget item : items)
		{
			Vector row = new Vector();
			for (ColumnMetadata2 column : columns)
				row.add(item.hasValue(column.getColumnName()) ? item.getValue(column.getColumnName())
						: item.getValue("Base" + column.getColumnName())); // the ops name a catalog's columns Base*
			rows.add(row);
		}
		return new TaskRunner((ConnectionSettings2) settings, null).load(columns, rows).getCursor();
	}
}
