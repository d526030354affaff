package ZenteVan;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fetches a list of tables and their descriptions
 * 
 */
public class TableMetadataFetcher implements Command {
	/**
	 * Assigned by execute. listTables and getTableDescription use the context passed to them
	 * instead.
	 */
	public ExecutionContext4 context;
	/**
	 * Set only by execute when case-sensitive table names are on. It stays null otherwise.
	 */
	private String schemaName;// schema name as requested

	@Override
	public String getName() {
		return "";
	}

	/**
	 * Looks up one table's description with a copy of the connection settings. Returns null when
	 * no row comes back or when the error message contains "404".
	 */
	public static String getTableDescription(ExecutionContext4 context, InsertedRow connectionSettings, String dataProjectId,
			String datasetId, String tableId) throws SqlException {
		InsertedRow tableDefinition = context.newValue();
		StringUtil.copySettings(connectionSettings, tableDefinition, true);

		tableDefinition.setValue("DataProjectId", dataProjectId);
		tableDefinition.setValue("DatasetId", datasetId);
		tableDefinition.setValue("TableId", tableId);

		try {
			InsertedRow[] tables = context.fetchAll(new TableSchemaFetcher(), tableDefinition);
			if (tables.length == 0) {
				return null;
			}
			return tables[0].getValue("TableDescription");
		} catch (SqlException ex) {
			// a table that is not found has no description
			if (StringUtil.contains(StringUtil.getMessage(ex), "404")) {
				return null;
			}
			// Every other failure reaches the caller.
			throw ex;
		}
	}

	public void listTables(ExecutionContext4 context, InsertedRow connectionSettings, String dataProjectId, String datasetId, 
			boolean allowTables, boolean allowViews, boolean showTableDescriptions) throws SqlException {
		boolean isLegacy = ConnectionStringParser.isLegacy(context);
		boolean hasCDataTable = StringUtil.isEqual(dataProjectId, "CData") || StringUtil.isEqual(datasetId, "Google BigQuery");
		// Outside legacy mode, these two literal identifiers produce no rows.
		if (!isLegacy && hasCDataTable) {
			return;
		}

		ArrayList<TableEntry> tables = TableListing.getTables(context, connectionSettings, dataProjectId, datasetId, allowTables, allowViews);
		Hashtable<String, String> uniqueNames = new Hashtable<>();

		// Unique-name mapping is used only outside legacy mode.
		boolean supportCaseSensitiveTables = StringUtil.toBoolean(connectionSettings.getValue("SupportCaseSensitiveTables"), false) && !isLegacy;
		if (supportCaseSensitiveTables) {
			Hashtable<String, String> tablesNameMappingTable = resolveTableNames(tables);
			Enumeration<String> mapKeys = tablesNameMappingTable.keys();
			while (mapKeys.hasMoreElements()) {
				String uniqueName = mapKeys.nextElement();
				// Inverts the map to original name -> unique name, so the loop below can look up
				// by table.name.
				uniqueNames.put(tablesNameMappingTable.get(uniqueName), uniqueName);
			}
		}

		for (TableEntry table : tables) {
			context.setText("BaseCatalogName", table.properties.getValue("tableReference_projectId"));
			context.setText("CatalogName", table.properties.getValue("tableReference_projectId"));
			if (supportCaseSensitiveTables) {
				// The reported TableName is the unique name; the real name goes in
				// other:originalname.
				context.setText("TableName", uniqueNames.get(table.name));
				context.setText("other:originalname", table.name);
				//set the schema name as requested
				String requestedSchema = StringUtil.isNullOrEmpty(this.schemaName) ? datasetId : this.schemaName;
				context.setText("BaseSchemaName", requestedSchema);
				context.setText("SchemaName", requestedSchema);
				context.setText("other:originalschemaname", datasetId);
			} else {
				context.setText("BaseSchemaName", table.properties.getValue("tableReference_datasetId"));
				context.setText("SchemaName", table.properties.getValue("tableReference_datasetId"));
				context.setText("TableName", table.name);
			}
			boolean isView = TableListing.isView(table.properties.getValue("type"), null);
			context.setText("TableType", isView ? "VIEW" : "TABLE");

			String description = null;
			if (showTableDescriptions) {
				description = getTableDescription(context, connectionSettings, dataProjectId, datasetId, table.name);
				description = StringUtil.defaultIfNull(description, "");
			}
			// Description is always set, and an empty string stands in for null.
			context.setText("Description", StringUtil.defaultIfNull(description, ""));
			context.setText("other:isview", isView ? "true" : "false");
			// Called once per table, after all of its columns are set.
			context.flush();
		}
	}

	/**
	 * Gives each table a unique name, appending a numeric suffix to names that collide
	 * case-insensitively.
	 * 
	 * @param tables
	 * @return Hashtable mapping the unique table name to the original table name
	 */
	static Hashtable<String, String> resolveTableNames(ArrayList<TableEntry> tables) throws SqlException {
		// Example: "Sales", "sales", "sales_1" resolve to "Sales", "sales_2" and "sales_1". The
		// real sales_1 keeps its name, and the generated holder moves on.
		Hashtable<String, String> origNames = new Hashtable<>(); // Key = Table Name, Value = BQ
																	 // Object Name
		Hashtable<String, String> keyNames = new Hashtable<>(); // Key=lowercase name Value= BQ
																	// Object Name
		Hashtable<String, Integer> fuzzyNames = new Hashtable<>(); // Stores the maximum fuzzy
																		// number of a table to make
																		// get to O(1).

		for (TableEntry table : tables) {
			String resolvedName = table.name;

			if (needsRename(table.name, origNames, keyNames, fuzzyNames)) {
				resolvedName = makeUniqueName(table.name, keyNames, fuzzyNames);
			} else {
				// first use of this name; its suffix counter starts at 0
				fuzzyNames.put(table.name.toLowerCase(), 0);
			}

			origNames.put(resolvedName, table.name);
			keyNames.put(resolvedName.toLowerCase(), resolvedName);
		}

		return origNames;
	}

	/**
	 * Determines if the provided table needs to be renamed because its name is already in use
	 * (ignoring case). If the name is held by another table under a generated suffixed name, that
	 * table is moved to the next suffix instead.
	 * 
	 * @param tableName Name of the table being checked
	 * @param origNames Maps table name to the original name
	 * @param keyNames Maps the lowercase table name to the table name
	 * @param fuzzyNames Maps the lowercase table name to its fuzzyNumber.
	 * @return Returns Boolean
	 */
	private static boolean needsRename(String tableName, Hashtable<String, String> origNames, Hashtable<String, String> keyNames, Hashtable<String, Integer> fuzzyNames) throws SqlException {
		String lowerName = tableName.toLowerCase();

		// check for collision with a fuzzy number
		if (lowerName.lastIndexOf('_') > 0) {
			String base = lowerName.substring(0, lowerName.lastIndexOf('_'));

			if (!StringUtil.isNullOrEmpty(base) && keyNames.containsKey(base)) {
				String fuzz = lowerName.substring(lowerName.lastIndexOf('_') + 1);

				// numeric suffix that is already taken
				if (!StringUtil.isNullOrEmpty(fuzz) && StringUtil.isNumeric(fuzz) && keyNames.containsKey(lowerName)) {
					String takenName = keyNames.get(lowerName);
					String takenOrigName = origNames.get(takenName);

					// move the holder of this name to its next suffix
					if (!StringUtil.isEqual(takenOrigName, tableName)) {
						String nextName = makeUniqueName(takenOrigName, keyNames, fuzzyNames);
						origNames.put(nextName, takenOrigName);
						origNames.remove(takenName);
						keyNames.put(nextName.toLowerCase(), nextName);
						// Frees the lowercase key for the incoming table.
						keyNames.remove(lowerName);
						return false;
					}
				}
			}

			// Otherwise, a rename is needed only when the exact lowercase name is already taken.
			return keyNames.containsKey(lowerName);
		}

		return keyNames.containsKey(lowerName);
	}

	/**
	 * Generates a unique table name by appending the next free numeric suffix to the provided
	 * table name.
	 * 
	 * @param table Name of the table on BigQuery
	 * @param keyNames lowercase table names already in use
	 * @param fuzzyNames last suffix number used for each lowercase table name
	 * @return Returns the unique String name
	 */
	private static String makeUniqueName(String table, Hashtable<String, String> keyNames, Hashtable<String, Integer> fuzzyNames) throws SqlException {
		String tableName = table.toLowerCase();
		Integer fuzzyNum = fuzzyNames.get(tableName);

		// fuzzyNames should have been set before calling this, so this likely wont be used
		if (!fuzzyNames.containsKey(tableName)) {
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.METADATA, "Error mapping table: " + table));
		}

		while (keyNames.containsKey(table.toLowerCase() + "_" + ++fuzzyNum));

		// The counter keeps the last suffix used, so the next call starts after it.
		fuzzyNames.put(table.toLowerCase(), fuzzyNum);

		return table + "_" + fuzzyNum;
	}

	/**
	 * executes the table fetch command
	 */
	@Override
	public void execute(ExecutionContext4 context) throws SqlException {
		this.context = context;
		InsertedRow connectionSettings = TableListing.getSettings(context, true);
		TableListing.applySettings(connectionSettings, null, null);
		boolean showTableDescriptions = StringUtil.toBoolean(connectionSettings.getValue("ShowTableDescriptions"), false);
		boolean allowTables = ConnectionStringParser.includeTables(context);
		boolean allowViews = ConnectionStringParser.includeViews(context);
		// With both tables and views excluded, no rows are produced.
		if (!allowTables && !allowViews) {
			return;
		}

		String dataProjectId = connectionSettings.getValue("DataProjectId");
		String datasetId = connectionSettings.getValue("DatasetId");
		// Non-empty CatalogName and SchemaName restrictions override the connection settings.
		if (!StringUtil.isNullOrEmpty(context.getText("CatalogName"))) {
			dataProjectId = context.getText("CatalogName");
		}
		if (!StringUtil.isNullOrEmpty(context.getText("SchemaName"))) {
			datasetId = context.getText("SchemaName");
		}

		boolean supportCaseSensitiveTables = StringUtil.toBoolean(connectionSettings.getValue("SupportCaseSensitiveTables"), false) && !ConnectionStringParser.isLegacy(this.context);
		// keep the requested schema name and look up the original datasetId
		if (supportCaseSensitiveTables) {
			// Keeps the requested schema name and swaps datasetId for the original dataset, which
			// all later lookups use.
			this.schemaName = datasetId;
			InsertedRow row = ConnectionStringParser.getSchemaRow(this.context, dataProjectId, datasetId);
			datasetId = row.getValue("other:originalschemaname");
		}

		// A named table produces one row and the table list is never queried.
		if (connectionSettings.getCount("TableName") > 0) {
			// a single table was requested
			this.context.setText("BaseCatalogName", dataProjectId);
			if (supportCaseSensitiveTables){
		        this.context.setText("BaseSchemaName", this.schemaName);
				this.context.setText("other:originalschemaname", datasetId);
		    } else {
		        this.context.setText("BaseSchemaName", datasetId);
		    } 
			this.context.setText("TableName", context.getText("TableName"));
			// The type is TABLE whenever tables are allowed, whatever the object really is.
			this.context.setText("TableType", allowTables ? "TABLE" : "VIEW");
			String description = null;
			if (showTableDescriptions) {
				description = getTableDescription(this.context, connectionSettings, dataProjectId, datasetId, context.getText("TableName"));
			}
			this.context.setText("Description", StringUtil.defaultIfNull(description, ""));
			this.context.flush();
		} else if (connectionSettings.getCount("Tables") > 0) {
			// An explicit Tables list yields nothing when tables are excluded, and every entry is
			// typed TABLE.
			if (!allowTables) {
				return;
			}

			// explicit list of tables
			int n;
			for (n = 0; n < connectionSettings.getCount("Tables"); n++) {
				// DataProjectId and DatasetId are read at the same index n, so the lists must line
				// up with Tables.
				String catalog = connectionSettings.getValueAt("DataProjectId", n);
				String schema = connectionSettings.getValueAt("DatasetId", n);
				String table = connectionSettings.getValueAt("Tables", n);
				this.context.setText("BaseCatalogName", catalog);
				this.context.setText("BaseSchemaName", schema);
				this.context.setText("TableName", table);
				this.context.setText("TableType", "TABLE");

				String description = null;
				if (showTableDescriptions) {
					description = getTableDescription(this.context, connectionSettings, catalog, schema, table);
				}
				this.context.setText("Description", StringUtil.defaultIfNull(description, ""));

				this.context.flush();
			}
		} else {
			// Missing catalogs or schemas are listed from the service, and every catalog/schema
			// pair is listed.
			ArrayList<String> catalogs = new ArrayList<>();
			if (!StringUtil.isNullOrEmpty(dataProjectId)) {
				catalogs.add(dataProjectId);
			} else {
				// get all the catalogs
				ArrayList<TableEntry> catalogList = TableListing.getCatalogs(this.context, connectionSettings);
				for (TableEntry c : catalogList) {
					catalogs.add(c.name);
				}
			}

			for (String tCatalog : catalogs) {
				ArrayList<String> schemas = new ArrayList<>();
				if (!StringUtil.isNullOrEmpty(datasetId)) {
					schemas.add(datasetId);
				} else {
					// get all the schemas
					ArrayList<TableEntry> schemaList = TableListing.getSchemas(this.context, connectionSettings, tCatalog);
					for (TableEntry s : schemaList) {
						schemas.add(s.name);
					}
				}

				for (String tSchema : schemas) {
					listTables(this.context, connectionSettings, tCatalog, tSchema, allowTables, allowViews, showTableDescriptions);
				}
			}
		}
	}
}
