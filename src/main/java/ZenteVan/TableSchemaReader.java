/*
 * Runs as a command that, for each requested project, dataset and table, fetches column metadata
 * and emits one schema row per column through the execution context's setText and flush calls.
 * execute fills the per-table fields and resets ancestorPath, then refreshTable reads the stored
 * schema, an application-defined one or a view's query result and calls addColumn, which reads
 * those fields, so they must be set before each refreshTable call. Nested records become dotted
 * names through addRecordFields, while ancestorPath tracks enclosing repeated columns through
 * balanced push and pop calls. The static listTables and listColumns run this reader from outside
 * and turn its rows into ColumnMetadata2 objects.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

// Populates the schema rowset of a connection
    // with the columns of the requested tables
	public class TableSchemaReader implements Command
	{
		// Shared state across invocations
		private ExecutionContext4 connection;
		/**
		 * Loaded in execute and shared by every table; refreshTable writes DataProjectId,
		 * DatasetId and TableId into it and addViewSchemaColumns writes Query, so it doubles as
		 * the input of each fetch.
		 */
		private InsertedRow properties;
		/**
		 * Gives key column names per project, dataset and table; its keys mark IsKey alongside the
		 * stored primary keys.
		 */
		private PrimaryKeyIdentifiers columnResolver;		
		/**
		 * True unless UnnestArrays is unset or equals none in any case; then repeated records are
		 * flattened like plain ones.
		 */
		private boolean unnestArrays;
		/**
		 * From FlattenObjects, true when unset; when false, top-level records are emitted as
		 * single columns rather than as their fields.
		 */
		private boolean flattenObjects;
		
		// the table currently being processed
		private String projectId;
		/**
		 * Dataset used for fetches and schema names; with case-sensitive support on a non-default
		 * source it holds the server-side name while originalDatasetId keeps the requested
		 * spelling.
		 */
		private String datasetId;
		private String tableId;
		/**
		 * The value written to TableName: the requested table spec when one is given, otherwise
		 * the listed table's name.
		 */
		private String tableName;
		private String originalDatasetId;
		
		// represents the path towards an array ancestor in a flattened table
		// used to populate the arrayAncestors rowset field
		private StringBuilder ancestorPath;

		@Override
		public String getName()
		{
			return "";
		}
		
		/**
		 * Describes a view by running a zero-row query over it and emitting one read-only column
		 * per result column, with descriptions taken from the stored schema rows where the dotted
		 * name matches; IsKey comes only from keyColumns. A failing query throws SqlException,
		 * which refreshTable catches.
		 */
		private void addViewSchemaColumns(String[] keyColumns, InsertedRow[] columnRows,
						String tableType) throws SqlException
		{
			// Standard SQL is assumed when UseLegacySQL is unset; legacy syntax quotes the table
			// as [project:dataset.table], standard as `project`.`dataset`.`table`, and LIMIT 0
			// keeps data rows out of the result.
			boolean useLegacySql = StringUtil.toBoolean(
					properties.getValue("UseLegacySQL"), false);
			
			if (useLegacySql)
				properties.setValue("Query", 
						"SELECT * FROM [" +projectId+ ":" +datasetId+ "." + tableId + "] LIMIT 0");
			else
				properties.setValue("Query", 
						"SELECT * FROM `" +projectId+ "`.`" +datasetId+ "`.`" + tableId + "` LIMIT 0");

			// Keyed by fully qualified names such as rec.child, filled from every stored column
			// row before the query runs.
			HashMap<String, String> viewColumns = new HashMap<String, String>();
		    
		    for (InsertedRow columnRow : columnRows)
		    	collectDescriptions(columnRow, viewColumns, "", "");

			QueryJob job = new QueryJob();
			InsertedRow[] rows = connection.fetchAll(job, properties);

			// Each result row describes one view column; a column without a stored description
			// gets a fixed default text.
			for (InsertedRow row : rows)
			{
				String basecolumn = row.getValue("ColumnName");
				String mode = row.getValue("other:mode");
				String description = "This view schema was generated from RefreshViewSchemas";
				
				if (viewColumns.containsKey(basecolumn) )
					description = viewColumns.get(basecolumn);
				
				// Only repeated columns carry a nested schema string; others pass null.
				String nestedschema = null;
				if (mode.equalsIgnoreCase("repeated"))
					nestedschema = buildRepeatedSchema(row, "", basecolumn);	
				
				// new String[3] holds three nulls, so no size, precision or scale is set; a dotted
				// name is flagged through isFlatAttName, which becomes other:aggregate.
				addColumn(basecolumn,
		    			row.getValue("other:dataType"), new String[3],
		    			mode, description, StringUtil.indexOf(keyColumns, basecolumn) != -1, 
		    			null, true, basecolumn.contains("."), nestedschema, false, tableType);
		    }
		}
		
		/**
		 * Walks a column row and its nested record fields depth first, putting each description
		 * under its dotted path, e.g. a record addr with field city yields entries addr and
		 * addr.city. An empty name at the given prefix ends that branch.
		 */
		private void collectDescriptions(InsertedRow row, HashMap<String, String> descriptions, String columnPrefix, String columnPrefixParent) throws SqlException
	    {
		    String columnName = StringUtil.orDefault(row.getValue(columnPrefix + "Name"), "");

			if (StringUtil.isEmpty(columnName))
				return;
	    	
	    	String type = StringUtil.orDefault(row.getValue(columnPrefix + "Type"), "");
	    	String columnDescription = StringUtil.orDefault(row.getValue(columnPrefix + "description"), "");
	    	String fqColName = columnPrefixParent + columnName;

			// Descriptions
			descriptions.put(fqColName, columnDescription);
	    	
			// Field keys use prefix + fields_ for the first child and prefix + fields_N_ from the
			// second on (N = 1, 2, ...), and the loop stops at the first prefix with no type.
			if (type.equalsIgnoreCase("Record"))
			{
				int fieldIndex = 0;
		    	for (String recordColumnPrefix = columnPrefix + "fields_"; !StringUtil.isEmpty(row.getValue(recordColumnPrefix + "type")); recordColumnPrefix=columnPrefix + "fields_" + fieldIndex + "_")
		    	{
		    		
		    		collectDescriptions(row, descriptions, recordColumnPrefix, fqColName + ".");
		    		fieldIndex++;    	
		    	}
			}
	    }
		
		// helper that extracts size, precision, and scale (if available)
		// from the row, turning empty values into nulls
		private String[] readTypeParameters(InsertedRow row, String prefix)
                throws SqlException
        {
            // Index 0 is the size, 1 the precision and 2 the scale, the order addColumn reads;
            // each key is looked up under the given field prefix, empty for top-level columns.
            String size = StringUtil.orDefault(row.getValue(prefix + "maxLength"), "");
			String precision = StringUtil.orDefault(row.getValue(prefix + "precision"), "");
			String scale = StringUtil.orDefault(row.getValue(prefix + "scale"), "");
			return new String[]{
			    StringUtil.orDefault(size, null),
			    StringUtil.orDefault(precision, null),
			    StringUtil.orDefault(scale, null)
			};
        }
		
		// metadata for the specified table is read from the server
        // and registered on the connection
        private void refreshTable() throws SqlException
        {
			// An application-defined schema wins: when addDefinedColumns emitted columns, the
			// server is not consulted at all.
			if (addDefinedColumns())
				return;
		    // View schemas are refreshed unless RefreshViewSchemas says otherwise.
		    boolean refreshViews = StringUtil.toBoolean(properties.getValue("RefreshViewSchemas"), true);
            // These properties become the input of the schema fetch below.
            properties.setValue("DataProjectId", projectId);
		    properties.setValue("DatasetId", datasetId);

            // With case-sensitive tables on a non-default source, the table is looked up under the
            // requested dataset name and its original name is sent to the server in place of
            // tableId.
            if (StringUtil.toBoolean(properties.getValue("SupportCaseSensitiveTables"), false) &&
					!ConnectionStringParser.isDefaultSource(connection))
			{
				InsertedRow tableRow = ConnectionStringParser.lookupTable(
					connection, projectId, originalDatasetId, tableId, true, false);
				
				properties.setValue("TableId", tableRow.getValue("other:originalname"));
			}
			else properties.setValue("TableId", tableId);
			
			TableSchemaFetcher task = new TableSchemaFetcher();
			InsertedRow[] columnRows = connection.fetchAll(task, properties);
			
			// A table with no schema rows emits nothing, not even partition pseudocolumns.
			if (columnRows.length == 0)
				return;
				
			// Table-level values such as partitioning and primary keys are read from the first row
			// only.
			InsertedRow firstRow = columnRows[0];
			
			// partitioning metadata...
		    String timePartAttr = firstRow.getValue("TimePartitionType");
		    String timePartColumnName = firstRow.getValue("TimePartitionField");
			// A partition type without a partition field means ingestion-time partitioning, which
			// adds the _PARTITIONDATE and _PARTITIONTIME pseudocolumns after the loop.
			boolean ingestionPartitioned = !StringUtil.isEmpty(timePartAttr) && StringUtil.isEmpty(timePartColumnName);
			
			String rangePartColumnName = firstRow.getValue("RangePartitionField");
			String[] primaryKeys = StringUtil.readList(firstRow, "PrimaryKeyCols");
			boolean requirePartFilter = StringUtil.toBoolean(firstRow.getValue("FilterRequired"), false);
			
			// key columns known to the key resolver
			String[] keyColumns = columnResolver.getKeys(projectId, datasetId, tableId);
				
			// temporary helper structures
			Hashtable<String, String> pkTable = new Hashtable<String, String>();
			// Maps each referencing column to its target, e.g. local cust_id referencing id in
			// p.d.customers becomes [p].[d].[customers].[id]; local and remote are paired by
			// index, so remote needs at least as many entries, and a later row naming the same
			// local column replaces the earlier entry.
			Hashtable<String, String> fkTable = new Hashtable<String, String>();
			
			String basecolumn;
			
			for (int i = 0; i < primaryKeys.length; i++)
				pkTable.put(primaryKeys[i], "true");
				
			for (InsertedRow r : columnRows)
			{
				String refTableProject = r.getValue("ForeignKeyRefTableProjectId");
				String refTableDataset = r.getValue("ForeignKeyRefTableDatasetId");
				String refTableTable = r.getValue("ForeignKeyRefTableTableId");
				
				String[] local = StringUtil.readList(r, "ForeignKeyColumnRefsReferencing");
				String[] remote = StringUtil.readList(r, "ForeignKeyColumnRefsReferenced");
				
				for (int i = 0; i < local.length; i++)
				{
					fkTable.put(local[i], 
						"[" + refTableProject + "].[" +refTableDataset + "]." +
							"[" + refTableTable + "].[" +remote[i]+ "]");
				}
			}
			
			// Updated from each row and passed to that row's columns; after the loop it holds the
			// last row's type, which the pseudocolumns receive.
			String tableType = null;
			
		    for (InsertedRow row : columnRows)
		    {
                // grab params
			    basecolumn = StringUtil.orDefault(row.getValue("Name"), "");
			    String type = StringUtil.orDefault(row.getValue("Type"), "");

			    // Rows without a name or a type are skipped.
			    if (StringUtil.isEmpty(basecolumn) || StringUtil.isEmpty(type))
                    continue;

                String mode = StringUtil.orDefault(row.getValue("mode"), "");
			    String colDescription = StringUtil.orDefault(row.getValue("description"), "");
				String policyTags = StringUtil.orDefault(row.getValue("policytags_names"), "");

			    tableType = StringUtil.orDefault(row.getValue("Table_Type"), "");
				
			    // handle views
			    if (TableListing.isView(tableType, null))
                {
                    boolean useLegacy = StringUtil.toBoolean(properties.getValue("UseLegacySQL"), false);
					boolean viewSpecifiedLegacy = StringUtil.toBoolean(row.getValue("Table_IsLegacyView"), true);

				    // The check uses the first row's type: for a plain VIEW the connection's
				    // legacy flag (false when unset) must match the view's own flag (true when
				    // unset), and for other view types a legacy connection is enough to stop;
				    // either way the table emits no columns.
				    if ("VIEW".equals(columnRows[0].getValue("Table_Type")))
					{
    					if (useLegacy != viewSpecifiedLegacy)
                            return;
					}
    				else if (useLegacy)
                        return;
					
					// RefreshViewSchemas=true
					if (refreshViews)
					{
					    // A successful refresh replaces the stored schema entirely, so the method
					    // returns; on failure the error is logged when a logger exists and this
					    // row falls through to be emitted from the stored schema.
					    try
						{
						    addViewSchemaColumns(keyColumns, columnRows, tableType);
							return;
						} 
						catch (SqlException e) 
						{
						    Logger2 logger = ConnectionStringParser.getLogger(connection);

							if (logger != null)
                                logger.log(2,
							          Messages.SCHEMA_REFRESH, "Unable to refresh view schema due to: " +
					                               e.getMessage());
						}
					}
				}
				
				// emit the fields of nested records when flattenObjects is set
				boolean handleAsRecord = 
			        flattenObjects && 
                    (unnestArrays || !mode.equalsIgnoreCase("repeated")) &&
				    type.equalsIgnoreCase("Record");

				if (handleAsRecord)
				{
					// A repeated record sits on ancestorPath while its fields are emitted, so each
					// field's arrayAncestors names it.
					boolean isNestedRecord = isNestedRecord(true, mode, type);
					if (isNestedRecord) 
	    				pushArrayAncestor(basecolumn);
					
					// The true here reaches addColumn as isFlatAttName, marking every flattened
					// field in other:aggregate.
					addRecordFields(row, "", basecolumn, true, mode.equalsIgnoreCase("repeated"), tableType, keyColumns);
					
					if (isNestedRecord) 
						popArrayAncestor(basecolumn);

			        continue;
				}
				
                // possible values for partitioning metadata...
		        if (basecolumn.equals(timePartColumnName))
			    {
					connection.setText("other:partitionFilterReq", requirePartFilter ? "true" : "false");
							
					connection.setText("other:partitionKind", "DATE");
                    connection.setText("other:partitionResolution", timePartAttr);
				}
				else if (basecolumn.equals(rangePartColumnName))
				{
					connection.setText("other:partitionFilterReq", requirePartFilter ? "true" : "false");
							
					connection.setText("other:partitionKind", "RANGE");
							
					connection.setText("other:partitionRangeMin", row.getValue("RangePartitionStart"));
					connection.setText("other:partitionRangeMax", row.getValue("RangePartitionEnd"));
					connection.setText("other:partitionRangeInterval", row.getValue("RangePartitionInterval"));
            	}

				// Any repeated column, not only records, adds its own name to the path before
				// being emitted; e.g. a top-level repeated tags gets other:arrayAncestors tags.
				boolean isRecordArray = isNestedRecord(false, mode, type);
				if (isRecordArray) 
					pushArrayAncestor(basecolumn);
				
				// Like the partition values, policy tags and the range element type are set just
				// before addColumn so they go into this column's row.
				if (!StringUtil.isEmpty(policyTags))
				{
					connection.setText("other:policytags", policyTags);
				}
				
				String rangetype = row.getValue("rangeelementtype_type");
				if (!StringUtil.isEmpty(rangetype))
				{
					connection.setText("other:rangetype", rangetype);
				}
				
				String columnschema = null;
				if (mode.equalsIgnoreCase("repeated"))
					columnschema = buildRepeatedSchema(row, "", basecolumn);
					
                // emit the column
			    addColumn(basecolumn, type, readTypeParameters(row, ""),
                    mode, colDescription, pkTable.get(basecolumn) != null || StringUtil.indexOf(keyColumns, basecolumn) != -1,
					fkTable.get(basecolumn), false, false, columnschema, false, tableType);
				
				if (isRecordArray) 
					popArrayAncestor(basecolumn);
		    }
			
			// emit partitioning metadata
			if (ingestionPartitioned)
			{
				// With HidePartitionColumns on, each pseudocolumn is flagged just before its
				// addColumn: IsPseudoColumn for _PARTITIONDATE, other:ispseudocolumn for
				// _PARTITIONTIME.
				boolean hidePartitionColumns =
					StringUtil.toBoolean(properties.getValue("HidePartitionColumns"), false);
			    if (hidePartitionColumns)
			        connection.setText("IsPseudoColumn", "true");
			
			    addColumn("_PARTITIONDATE", "DATE", null, "",
                    "Field used for ingestion-time partitioning", false, null, true, false, null, false, tableType);
					
				// These partition values are set between the two addColumn calls, so they
				// accompany the _PARTITIONTIME row.
				connection.setText("other:partitionKind", "INGESTION");

				connection.setText("other:partitionFilterReq", requirePartFilter ? "true" : "false");
							
	            connection.setText("other:partitionResolution", timePartAttr);
	            
				if (hidePartitionColumns)
					connection.setText("other:ispseudocolumn", "true");

			    addColumn("_PARTITIONTIME", "TIMESTAMP", null, "",
                    "Field used for ingestion-time partitioning", false, null, true, false, "", false, tableType);
			}
			
			return;
	    }
		
		
		// the columns of a table the application defined (setSchemaDefinition), in place of the server's; false when it defines none
		private boolean addDefinedColumns() throws SqlException
		{
			// Returns false, so the server schema is used, when there is no session, no schema
			// provider, or the provider has no columns for tableId.
			ConnectionSettings2 session = TableListing.connectionOf(connection);
			if (session == null || session.getSchemaProvider() == null)
				return false;
			try
			{
				Map<String, Integer> columns = session.getSchemaProvider().getColumns(tableId);
				if (columns == null)
					return false;
				// Each entry maps a column name to an integer type code; DataType gets the code as
				// text and the type name is rendered from it. An empty map still returns true and
				// emits no columns.
				for (Map.Entry<String, Integer> column : columns.entrySet())
				{
					connection.setText("DataType", String.valueOf(column.getValue()));
					addColumn(column.getKey(), new BigQueryTypeParser().renderString(SqlTypes.getTypeName(column.getValue())), null,
							"", "", false, null, false, false, null, false, "TABLE");
				}
				return true;
			}
			catch (Exception e)
			{
				// Any failure, including one from addColumn, is rethrown wrapped as a metadata
				// error.
				throw ErrorBuilder.wrap(e, ErrorCategory.METADATA);
			}
		}

		/**
		 * Emits the leaf fields of a record row under dotted names, recursing into nested records;
		 * isColumnArray turns true once any enclosing field is repeated and is written as
		 * other:arraychild. IsKey is looked up by the dotted name in keyColumns, while isColumnKey
		 * only passes on to isFlatAttName.
		 */
		private void addRecordFields(InsertedRow row, String columnPrefix,
						          String columnPrefixParent,
						          boolean isColumnKey, boolean isColumnArray, String tableType, String[] keyColumns) throws SqlException
	    {
			int fieldIndex = 0;
	    	// Same prefix sequence as collectDescriptions: fields_, then fields_1_, fields_2_
	    	// under columnPrefix; e.g. a record addr's second field is read from fields_1_name and
	    	// fields_1_type.
	    	for (String recordColumnPrefix = columnPrefix + "fields_"; !StringUtil.isEmpty(row.getValue(recordColumnPrefix + "type")); recordColumnPrefix=columnPrefix + "fields_" + fieldIndex + "_")
	    	{
	    		String basecolumn = columnPrefixParent + "." + StringUtil.orDefault(row.getValue(recordColumnPrefix + "name"), "");
	    		String type = row.getValue(recordColumnPrefix + "type");
	    		String mode = StringUtil.orDefault(row.getValue(recordColumnPrefix + "mode"), "");
	    		String colDescription = StringUtil.orDefault(row.getValue(recordColumnPrefix + "description"), "");
				String policyTags = StringUtil.orDefault(row.getValue(recordColumnPrefix + "policytags_names"), "");

				// FlattenObjects is not checked here: inside a flattened record, nested records
				// are always flattened unless they are repeated while arrays are not unnested.
				boolean handleAsRecord = 
	                (unnestArrays || !mode.equalsIgnoreCase("repeated")) &&
	                type.equalsIgnoreCase("Record");
	
				if (handleAsRecord)
				{
					boolean isNestedRecord = isNestedRecord(true, mode, type);
					if (isNestedRecord) 
						pushArrayAncestor(basecolumn);

		    		addRecordFields(row, recordColumnPrefix, basecolumn, isColumnKey,
							isColumnArray || mode.equalsIgnoreCase("repeated"), tableType, keyColumns);
					
					if (isNestedRecord) 
						popArrayAncestor(basecolumn);
				}
				else
				{
					// A repeated leaf, or a repeated record kept whole, joins the ancestor path
					// before its own row is emitted.
					boolean isNestedRecord = isNestedRecord(false, mode, type);
					if (isNestedRecord) 
						pushArrayAncestor(basecolumn);

					if (!StringUtil.isEmpty(policyTags))
					{
						connection.setText("other:policytags", policyTags);
					}

					String columnschema = null;
					if (mode.equalsIgnoreCase("repeated"))
						columnschema = buildRepeatedSchema(row, recordColumnPrefix, basecolumn);
		    		addColumn(basecolumn, type, readTypeParameters(row, recordColumnPrefix), mode,
		    			colDescription, StringUtil.indexOfName(keyColumns, basecolumn) != -1, null, false,
								isColumnKey, columnschema, isColumnArray, tableType);
							
					if (isNestedRecord) 
						popArrayAncestor(basecolumn);
				}
				
	    		fieldIndex++;    	
	    	}
	    }
		
		// builds a nestedschema string
		private String buildRepeatedSchema(InsertedRow row,
						          String columnPrefix,
						          String columnPrefixParent) throws SqlException
	    {
			// Starts with the repeated column itself, e.g. REPEATED,tags,true; which is the whole
			// result for a repeated scalar with no fields; a repeated record a with fields x
			// INTEGER and y STRING gives REPEATED,a,true;INTEGER,a.x,false;STRING,a.y,false;.
			String schema = "REPEATED," + columnPrefixParent + ",true;";
			int fieldIndex = 0;
	    	for (String recordColumnPrefix = columnPrefix + "fields_"; !StringUtil.isEmpty(row.getValue(recordColumnPrefix + "type")); recordColumnPrefix=columnPrefix + "fields_" + fieldIndex + "_")
	    	{
	    		String type = row.getValue(recordColumnPrefix + "type");
	    		String basecolumn = columnPrefixParent + "." + StringUtil.orDefault(row.getValue(recordColumnPrefix + "name"), "");
	    		String mode = StringUtil.orDefault(row.getValue(recordColumnPrefix + "mode"), "");

				// Only repeated records open another REPEATED group; a non-repeated record is
				// written as one entry of its own type without its fields.
				boolean handleAsRecord = 
	                mode.equalsIgnoreCase("repeated") &&
	                type.equalsIgnoreCase("Record");
	
				if (handleAsRecord)
					schema += buildRepeatedSchema(row, recordColumnPrefix, basecolumn);
				else
					schema += type + "," + basecolumn + ",false;";

	    		fieldIndex++;    	
	    	}
			
			return schema;
	    }
		
		// emits a single column (or pseudocolumn)
        private void addColumn(String basecolumn, String type, String[] numeric,
                String mode, String description, boolean isColumnKey,
				String references, boolean isColumnReadOnly, boolean isFlatAttName, String nestedschema, boolean isColumnArray, String tableType) throws SqlException
        {
            // All values set here, together with any the caller set just before, make up one row,
            // which the flush at the end emits.
            connection.setText("ColumnName", basecolumn);
            connection.setText("TableName", tableName);

			connection.setText("IsKey", isColumnKey ? "true" : "false");
			connection.setText("References", references);
				
			connection.setText("other:dataType", type);
			connection.setText("other:mode", mode);
			connection.setText("other:aggregate", StringUtil.toText(isFlatAttName));
            connection.setText("other:nestedschema", nestedschema);
			connection.setText("other:arraychild", StringUtil.toText(isColumnArray));
            // ancestorPath starts with a separator, so substring(1) drops it: ;a;a.b becomes
            // a;a.b. With no ancestors the field is left unset.
            if (ancestorPath.length() > 0)
				connection.setText("other:arrayAncestors", ancestorPath.toString().substring(1));
            connection.setText("other:tableType", tableType);
			
			// type and mode specific attributes
			ConnectorCommand.setColumnMetadata(connection.getStoredValue(), type, mode, unnestArrays);
            
		    boolean supportUnbounded = StringUtil.toBoolean(
					properties.getValue("SupportUnboundedColumns"), false);
			
			// numeric is null for pseudocolumns and application-defined columns, so none of the
			// size fields are set for them.
			if (numeric != null)
			{				
	            // With SupportUnboundedColumns, a STRING or BYTES column without a max length
	            // reports 2147483647, the largest int.
	            if (StringUtil.isEmpty(numeric[0]) && 
				    supportUnbounded && 
					(type.equals("STRING") || type.equals("BYTES")))
				{
					connection.setText("ColumnSize", "2147483647");
				}
				else if (numeric[0] != null)
                {
					// clamp the size to the int range
					if (Long.parseLong(numeric[0]) > Integer.MAX_VALUE)
						numeric[0] = "2147483647";
						
                    // A size that is not a valid long makes Long.parseLong throw
                    // NumberFormatException before this point.
                    connection.setText("ColumnSize", numeric[0]);
                }
				
				// Scale is only written together with precision; a precision without scale gets
				// scale 0, e.g. precision 38 and no scale give 38 and 0.
				if (numeric[1] != null)
				{						
                    connection.setText("NumericPrecision", numeric[1]);

					if (numeric[2] != null)
                    {
                        connection.setText("NumericScale", numeric[2]);
					}
					else
                    {
					    connection.setText("NumericScale", "0");
				    }
				}
			}

			// Only mode Required, in any case, makes a column non-nullable; empty, NULLABLE and
			// REPEATED modes are all nullable.
			if (mode.equalsIgnoreCase("Required"))
			{
				connection.setText("IsRequired", "true");
				connection.setText("IsNullable", "false");
			}
			else
			{
				connection.setText("IsRequired", "false");
				connection.setText("IsNullable", "true");
			}			
            
            connection.setText("IsReadOnly", isColumnReadOnly + "");
                
            connection.setText("Description", description);
			
			// With case-sensitive tables on a non-default source the schema name is the caller's
			// spelling of the dataset, otherwise the dataset used for fetching; empty names leave
			// the fields unset.
			if (StringUtil.toBoolean(properties.getValue("SupportCaseSensitiveTables"), false) &&
					!ConnectionStringParser.isDefaultSource(connection) &&
					!StringUtil.isEmpty(originalDatasetId) )
			{
                connection.setText("BaseSchemaName", originalDatasetId);
				connection.setText("SchemaName", originalDatasetId);
			}
			else if (!StringUtil.isEmpty(datasetId))
			{
				connection.setText("BaseSchemaName", datasetId);
				connection.setText("SchemaName", datasetId);
			}
		    
			if (!StringUtil.isEmpty(projectId))
			{
				connection.setText("BaseCatalogName", projectId);
				connection.setText("CatalogName", projectId);
			}
			
            // save it...
            connection.flush();
        }
		
		/**
		 * With isFlattenedRecord the column must be a repeated record; otherwise any repeated
		 * column counts. Callers push the name onto ancestorPath when this is true.
		 */
		private boolean isNestedRecord(boolean isFlattenedRecord, String mode, String type)
		{
			if (isFlattenedRecord)
				return mode.equalsIgnoreCase("repeated") && 
					type.equalsIgnoreCase("record");
			
			return mode.equalsIgnoreCase("repeated");
		}
		
		private void pushArrayAncestor(String arrayName)
        {
            // add name along with delimiter
			ancestorPath.append(";").append(arrayName);
        }
		
		/**
		 * Removes the name and its leading separator, so each pop must match the latest push of
		 * the same name: ;a;a.b minus a.b (4 characters) leaves ;a.
		 */
		private void popArrayAncestor(String arrayName)
        {
            ancestorPath.setLength(
				ancestorPath.length() - (arrayName.length() + 1));
        }

		// entry point: emits the schema rows of the requested tables
		@Override
		public void execute(ExecutionContext4 connection)
                throws SqlException
        {
            // Stored first because the helpers called below and every addColumn write through this
            // field.
            this.connection = connection;

			// load the connection properties
			properties = TableListing.loadProperties(connection, true);
			// The default source skips the name-based filters and case-sensitive lookups below.
			boolean avoidSystemHeuristics = ConnectionStringParser.isDefaultSource(this.connection);
			
			// prepare the properties and the key resolver
			TableListing.prepare(properties, null, null);
			columnResolver = TableListing.createKeyResolver(properties);
			
			// Any UnnestArrays value other than none, in any case, turns unnesting on; unset
			// counts as none.
			unnestArrays = !StringUtil.toLower(StringUtil.orDefault(
				properties.getValue("UnnestArrays"), "none")).equals("none");

			// Created here, so the reader's other methods must not run before execute.
			ancestorPath = new StringBuilder();

			// extract projectId
			String catalog = properties.getValue("DataProjectId"); 
			String database = properties.getValue("DatasetId");
			
			// CatalogName and SchemaName override ProjectId and DatasetId
			if (!StringUtil.isEmpty(connection.getText("CatalogName")))
				catalog = connection.getText("CatalogName");
				
			if (!StringUtil.isEmpty(connection.getText("SchemaName")))
				database = connection.getText("SchemaName");
				
			// originalDatasetId keeps the requested dataset name and database switches to the
			// server's original schema name, which fetching uses.
			if (StringUtil.toBoolean(properties.getValue("SupportCaseSensitiveTables"), false) && 
					!avoidSystemHeuristics)
			{
				originalDatasetId = database;
				
				InsertedRow dataset = 
					ConnectionStringParser.getSchemaRow(connection, catalog, database);
				
				database = dataset.getValue("other:originalschemaname");
			}
			
			// split the table name into project, dataset and table parts
			boolean legacySql = StringUtil.toBoolean(
				properties.getValue("useLegacySQL"), true);
			flattenObjects = StringUtil.toBoolean(
				properties.getValue("FlattenObjects"), true);
			
			String tableSpec = properties.getValue("TableName");

			// The three returned parts replace catalog, database and tableSpec in that order, with
			// useLegacySQL, true when unset, passed to the split.
			String []parts = ConnectorCommand.splitTableName(
				catalog, database, tableSpec, legacySql);
				
			catalog = parts[0];
			database = parts[1];
			tableSpec = parts[2];
			
    	    // An empty catalog means every listed project is described.
    	    ArrayList<String> catalogs = new ArrayList<String>();

    		if (!StringUtil.isEmpty(catalog))
    		{
                catalogs.add(catalog);
    		}
    		else
    		{
    			TableEntry[] projects = TableListing.listCatalogs(connection, properties);

    			for (TableEntry t : projects)
                    catalogs.add(t.name);
    		}

    		for (String catalogName : catalogs)
    		{
    			// Outside the default source, projects whose names match a fixed name are skipped;
    			// datasets below get the same filter with another name.
    			if (!avoidSystemHeuristics)
                {
        			if (StringUtil.matchesName(catalogName, "CData"))
                        continue;
    			}
    	        
    			// enum datasets
    	        ArrayList<String> databases = new ArrayList<String>();
                
    			if (!StringUtil.isEmpty(database))
    		    {
    		        databases.add(database);
    		    }
    			else
    			{	
    				TableEntry[] datasets = TableListing.listSchemas(connection, properties, catalogName);
    		
    				for (TableEntry t : datasets)
                        databases.add(t.name);
    			}

    			for (String databaseName : databases)
    			{
    				if (!avoidSystemHeuristics)
                    {
                        if (StringUtil.matchesName(databaseName, "Google BigQuery"))
                            continue;
    				}
    				
    		        // enum tables
    		        ArrayList<String> tables = new ArrayList<String>();
                        
        		    // A given table spec names one table in each enumerated dataset; otherwise all
        		    // listed tables of the dataset are described.
        		    if (!StringUtil.isEmpty(tableSpec))
        			{
    			        tables.add(tableSpec);
    			    }
                    // grab list of tables from the specified dataset
        			else
        			{
				        TableEntry[] tableParts = TableListing.listTables(
        		    	    connection, properties, catalogName, databaseName, true, true);
        		            
       				    for (TableEntry t : tableParts)
                            tables.add(t.name);
				    }

                    for (String tableName : tables)
				    {
                        String shownName = tableSpec;
                        if (StringUtil.isEmpty(tableSpec))
    				    {
    					    shownName = tableName;
    				    }
					
                        // These fields must be set before refreshTable, since it and addColumn
                        // read them instead of taking parameters.
                        this.projectId = catalogName;
            			this.datasetId = databaseName;
            			this.tableId = tableName;
						this.tableName = shownName;
						
						// Each table starts with an empty ancestor path.
						ancestorPath.setLength(0);
					
					    this.refreshTable();
				    }
			    }
		    }
        }
	

		/** The tables of a dataset (GET .../tables); only the one of that name when a name is given. */
		static ArrayList<TableEntry> listTables(ExecutionContext4 context, InsertedRow config,
				String projectId, String datasetId, String table) throws SqlException
		{
			ArrayList<TableEntry> tables = TableListing.getTables(context, config, projectId, datasetId, true, true);
			// With a name, only tables whose name matches it ignoring case are kept; an empty or
			// null name keeps all.
			if (!StringUtil.isEmpty(table))
				tables.removeIf(t -> !table.equalsIgnoreCase(t.getTableName()));
			return tables;
		}

		/**
		 * The columns of a table as this operation gives them (sys_tablecolumns), each with its
		 * other:* values (partitioning...) as properties: SQL type by DataTypeName, type name other:dataType.
		 */
		static ColumnMetadata2[] listColumns(ExecutionContext4 context, InsertedRow config,
				String projectId, String datasetId, String table) throws SqlException
		{
			// The three names go into a new row built from config rather than into config itself,
			// and that row is the input of a fresh reader.
			InsertedRow input = context.newValue();
			input.copyFrom(config);
			input.setValue("CatalogName", projectId);
			input.setValue("SchemaName", datasetId);
			input.setValue("TableName", table);
			InsertedRow[] rows = context.fetchAll(new TableSchemaReader(), input);
			ColumnMetadata2[] columns = new ColumnMetadata2[rows.length];
			// Each emitted row becomes one ColumnMetadata2 whose ordinal is its position; missing
			// names fall back to the arguments and missing sizes to 0.
			for (int i = 0; i < rows.length; i++)
			{
				InsertedRow row = rows[i];
				// others lists name and value alternately, e.g. other:mode, REPEATED,
				// other:dataType, STRING.
				ArrayList<String> others = new ArrayList<String>();
				for (String name : row.getNames())
				{
					if (name.startsWith("other:"))
					{
						others.add(name);
						others.add(row.getValue(name));
					}
				}
				columns[i] = new ColumnMetadata2(i, StringUtil.orDefault(row.getValue("CatalogName"), projectId),
						StringUtil.orDefault(row.getValue("SchemaName"), datasetId), StringUtil.orDefault(row.getValue("TableName"), table),
						null, row.getValue("ColumnName"), row.getValue("ColumnName"), sqlType(row.getValue("DataTypeName")),
						StringUtil.toInt(row.getValue("ColumnSize"), 0), StringUtil.toInt(row.getValue("NumericPrecision"), 0),
						StringUtil.toInt(row.getValue("NumericScale"), 0), false, StringUtil.toBoolean(row.getValue("IsReadOnly"), false),
						false, StringUtil.toBoolean(row.getValue("IsNullable"), true), false, StringUtil.toBoolean(row.getValue("IsKey"), false),
						false, row.getValue("other:dataType"), row.getValue("Description"), others);
			}
			return columns;
		}

		// the java.sql.Types code of a DataTypeName (see ConnectorCommand.setColumnMetadata)
		private static int sqlType(String dataTypeName)
		{
			// Matching ignores case and a missing name counts as string; any name not listed,
			// string included, maps to VARCHAR.
			switch (StringUtil.toLower(StringUtil.orDefault(dataTypeName, "string")))
			{
				case "long": return java.sql.Types.BIGINT;
				case "double": return java.sql.Types.DOUBLE;
				case "boolean": return java.sql.Types.BOOLEAN;
				case "decimal": return java.sql.Types.DECIMAL;
				case "date": return java.sql.Types.DATE;
				case "time": return java.sql.Types.TIME;
				case "datetime": return java.sql.Types.TIMESTAMP;
				case "binary-base64": return java.sql.Types.VARBINARY;
				default: return java.sql.Types.VARCHAR;
			}
		}
	}
