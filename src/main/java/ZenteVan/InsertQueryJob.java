/*
 * Submits a query job to the REST jobs endpoint. execute reads job options from the context,
 * resolves a job id, packs the options into a TableMetadata2, turns them into a JSON job body and
 * POSTs it to the billing project's jobs path. The response's job reference id and location are
 * mapped to JobId and Region, and the first mapped row is recorded in the audit log. Positional
 * parameters given through setParameters become typed queryParameters. DML jobs leave out the
 * destination table and the create and write dispositions.
 */
package ZenteVan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

public class InsertQueryJob extends ConnectorCommand implements Command
{
	/**
	 * Null or empty means no queryParameters and no parameterMode are written.
	 */
	private QuerySettings parameters;

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(ExecutionContext4 context) throws SqlException
	{
		// Must come first: createJobConfig and applyProjectSettings read every option through this
		// field.
		settings = context;
		AuditLog audit = (AuditLog)settings.readAttribute("bigqueryaudit");
		String query = settings.getText("Query");
		// A null or empty Query fails before any request is built.
		if (StringUtil.isNullOrEmpty(query))
		{
			throw ExceptionFactory.wrap(new ErrorInfo2("Query required to insert job"));
		}

		boolean isDML = StringUtil.toBoolean(settings.getText("IsDML"), false);

		jobId = resolveJobId();

		// The TableMetadata2 setters are used as slots for job options: DataType holds the job id
		// and DecimalDigits holds the query text, and buildJobBody reads them back from those
		// getters.
		TableMetadata2 metadata = createJobConfig(isDML);
		metadata.setDataType(jobId);
		metadata.setDecimalDigits(query);

		JsonWriter2 jsonWriter = buildJobBody(metadata, isDML);

		String method = "POST";
		// The path is the encoded billing project (the catalog slot) followed by /jobs.
		UploadRequest request = createRequest(StringUtil.encodePathSegment(metadata.getCatalog()) + "/jobs", "application/json");
		RequestExecution requestExec = new RequestExecution(request);
		HttpTransport transport = new HttpTransport();
		String defaultPath = "";
		ResponseMapper respMapper = new ResponseMapper(settings);
		Hashtable columnMappings = new Hashtable();
		columnMappings.put("/json/jobReference/jobId", "JobId");
		columnMappings.put("/json/jobReference/location", "Region");

		try
		{
			requestExec.setBody(jsonWriter.toString());
			// The response is mapped from the document root, with the two jobReference paths
			// renamed to JobId and Region.
			respMapper.map(transport.execute(requestExec, method), columnMappings, "/", true);
			audit.recordJob(((InsertedRow)respMapper.getRows().get(0)).get("jobReference_projectId"),
				((InsertedRow)respMapper.getRows().get(0)).get("jobId"), ((InsertedRow)respMapper.getRows().get(0)).get("region"));
		}
		finally
		{
			// The request is closed even when sending, mapping or auditing fails.
			requestExec.close();
		}
	}

	private TableMetadata2 createJobConfig(boolean isDML) throws SqlException
	{
		// Defaults when a setting is absent: Region empty, UseLegacySQL true, UseQueryCache true,
		// DryRun false, WriteDisposition WRITE_TRUNCATE. Billing tier and bytes billed stay unset,
		// and buildJobBody then omits them.
		TableMetadata2 metadata = new TableMetadata2();
		metadata.setDefaultValue(StringUtil.valueOrDefault(settings.getText("Region"), ""));
		metadata.setAutoIncrement(StringUtil.toBoolean(settings.getText("UseLegacySQL"), true));
		metadata.setUnique(StringUtil.toBoolean(settings.getText("UseQueryCache"), true));
		metadata.setPrimaryKey(StringUtil.toBoolean(settings.getText("DryRun"), false));
		metadata.setComment(StringUtil.valueOrDefault(settings.getText("WriteDisposition"), "WRITE_TRUNCATE"));
		metadata.setTypeName(settings.getText("MaximumBillingTier"));
		metadata.setColumnSize(settings.getText("MaximumBytesBilled"));
		applyProjectSettings(metadata, isDML);
		return metadata;
	}

	private void applyProjectSettings(TableMetadata2 metadata, boolean isDML) throws SqlException
	{
		// Slots filled at the end: catalog is the billing project, schema is the data project,
		// tableName is the default dataset, tableType and remarks are the destination project and
		// dataset, and columnName is the destination table. Both project slots start from
		// DataProjectId and both dataset slots from DatasetId.
		String catalog = StringUtil.valueOrDefault(settings.getText("BillingProjectId"), "");
		String schema = StringUtil.valueOrDefault(settings.getText("DataProjectId"), "");
		String tableName = StringUtil.valueOrDefault(settings.getText("DatasetId"), "");
		String db = StringUtil.valueOrDefault(settings.getText("DataProjectId"), "");
		String remarks = StringUtil.valueOrDefault(settings.getText("DatasetId"), "");
		String columnName = StringUtil.valueOrDefault(settings.getText("DestinationTable"), "");

		// Only a non-DML job with a DestinationTable has that name split; the split may replace
		// the destination project, dataset and table.
		if (!isDML && !StringUtil.isNullOrEmpty(columnName))
		{
			String[] parsed = splitTableName(db, remarks, columnName, metadata.isAutoIncrement());
			db = parsed[0];
			remarks = parsed[1];
			columnName = parsed[2];
		}

		// The empty project slot is filled from the other one, and an empty billing project from
		// the destination project. For example, with DataProjectId and BillingProjectId empty and
		// a split that yields project p2, schema and catalog both become p2.
		if (StringUtil.isNullOrEmpty(schema))
		{
			schema = db;
			if (StringUtil.isNullOrEmpty(catalog))
			{
				catalog = db;
			}
		}
		else if (StringUtil.isNullOrEmpty(db))
		{
			db = schema;
			if (StringUtil.isNullOrEmpty(catalog))
			{
				catalog = db;
			}
		}

		if (StringUtil.isNullOrEmpty(tableName))
		{
			tableName = remarks;
		}
		else if (StringUtil.isNullOrEmpty(remarks))
		{
			remarks = tableName;
		}

		// The billing and data projects are always required, but the destination project and
		// dataset are checked only for non-DML jobs.
		if (StringUtil.isNullOrEmpty(catalog))
		{
			throw ErrorMessages3.newErrorWithCode(327683, "Could not determine ProjectId for the operation."
				+ " Please see the documentation for the ProjectId property.", new Object[0]);
		}
		if (StringUtil.isNullOrEmpty(schema))
		{
			throw ErrorMessages3.newErrorWithCode(327683, "Could not determine data ProjectId for the operation."
				+ " Please see the documentation for the ProjectId property.", new Object[0]);
		}

		if (!isDML)
		{
			if (StringUtil.isNullOrEmpty(db))
			{
				throw ErrorMessages3.newErrorWithCode(327683, "Could not determine data ProjectId for the operation."
					+ " Please see the documentation for the ProjectId property.", new Object[0]);
			}
			if (StringUtil.isNullOrEmpty(remarks))
			{
				throw ErrorMessages3.newErrorWithCode(327683, "Could not determine DatasetId for the operation."
					+ " Please see the documentation for the DatasetId property.", new Object[0]);
			}
		}

		metadata.setCatalog(catalog);
		metadata.setSchema(schema);
		metadata.setTableName(tableName);
		metadata.setTableType(db);
		metadata.setRemarks(remarks);
		metadata.setColumnName(columnName);
	}

	public JsonWriter2 buildJobBody(TableMetadata2 metadata, boolean isDML) throws SqlException
	{
		JsonWriter2 json = new JsonWriter2();

		// Produces {kind, jobReference:{projectId, location?, jobId}, configuration:{query:{...},
		// dryRun}}; location is written only when a region is set.
		json.beginObject().name("kind").stringValue("bigquery#job").name("jobReference").beginObject()
			.name("projectId").stringValue(metadata.getCatalog());

		if (!StringUtil.isNullOrEmpty(metadata.getDefaultValue()))
		{
			json.name("location").stringValue(metadata.getDefaultValue());
		}

		json.name("jobId").stringValue(metadata.getDataType()).endScope()
			.name("configuration").beginObject().name("query").beginObject().name("query").stringValue(metadata.getDecimalDigits());

		// Parameters are written by position, so parameterMode is POSITIONAL.
		if (parameters != null && parameters.size() > 0)
		{
			writeQueryParameters(json);
			json.name("parameterMode").stringValue("POSITIONAL");
		}

		if (!isDML && !StringUtil.isNullOrEmpty(metadata.getColumnName()))
		{
			// allowLargeResults is written as a raw JSON true, and only when a destination table
			// is set.
			json.name("allowLargeResults").rawValue("true");
			writeDestinationTable(metadata.getTableType(), metadata.getRemarks(), metadata.getColumnName(), json);
		}

		if (!isDML)
		{
			json.name("createDisposition").stringValue("CREATE_IF_NEEDED").name("writeDisposition")
				.stringValue(metadata.getComment());
		}

		// The default dataset is written for DML and non-DML jobs alike.
		writeDefaultDataset(metadata.getCatalog(), metadata.getSchema(), metadata.getTableName(), json);
		json.name("priority").stringValue("INTERACTIVE").name("useLegacySql").booleanValue(metadata.isAutoIncrement());

		if (!StringUtil.isNullOrEmpty(metadata.getTypeName()))
		{
			// Both billing limits are written raw, so the setting text goes unquoted into the JSON
			// as given.
			json.name("maximumBillingTier").rawValue(metadata.getTypeName());
		}
		if (!StringUtil.isNullOrEmpty(metadata.getColumnSize()))
		{
			json.name("maximumBytesBilled").rawValue(metadata.getColumnSize());
		}

		// This endScope closes the query object, so dryRun sits directly under configuration.
		json.name("useQueryCache").booleanValue(metadata.isUnique()).endScope()
			.name("dryRun").booleanValue(metadata.isPrimaryKey());

		json.close();
		return json;
	}

	public void setParameters(QuerySettings parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Each parameter becomes {parameterType:{type}, parameterValue:{value}}, in the order the
	 * QuerySettings iterator returns them.
	 */
	void writeQueryParameters(JsonWriter2 json) throws SqlException
	{
		json.name("queryParameters").beginArray();

		Iterator i = parameters.iterator();
		while (i.hasNext())
		{
			Parameter param = (Parameter)i.next();
			String parameterType = mapParameterType(param);
			String parameterValue = mapParameterValue(param);

			json.beginObject();
			json.name("parameterType").beginObject().name("type").stringValue(parameterType).endScope();
			json.name("parameterValue").beginObject().name("value").stringValue(parameterValue).endScope();
			json.endScope();
		}

		json.endScope();
	}

	private String mapParameterType(Parameter param) throws SqlException
	{
		// Keys are java.sql.Types values: character types and TIMESTAMP (93) map to STRING,
		// NUMERIC and DECIMAL to NUMERIC, the integer types to INT64, the binary types to BYTES,
		// FLOAT and DOUBLE to FLOAT64, plus BOOLEAN, TIME and DATE. Any other type throws with the
		// parameter's position.
		switch (param.getSqlType())
		{
			case -1:
			case 1:
			case 12:
			case 93:
				return "STRING";
			case 2:
			case 3:
				return "NUMERIC";
			case 4:
			case 5:
			case -5:
			case -6:
				return "INT64";
			case -2:
			case -3:
			case -4:
				return "BYTES";
			case 6:
			case 8:
				return "FLOAT64";
			case 16:
				return "BOOL";
			case 92:
				return "TIME";
			case 91:
				return "DATE";
			default:
				throw ExceptionFactory.wrap(new ErrorInfo2("Unsupported parameter type for REST API." + " Parameter position: " + param.getPosition() + "."
					+ " Parameter datatype: " + param.getSqlType() + "."));
		}
	}

	private String mapParameterValue(Parameter param) throws SqlException
	{
		Object v = param.getValue();
		// A null value returns null before the type switch, so no conversion is tried.
		if (v == null)
		{
			return null;
		}

		switch (param.getSqlType())
		{
			default:
				return param.getValueAsString();
			case -2:
			case -3:
			case -4:
				// Binary values must be an InputStream or a byte[], and either is encoded with
				// StringUtil; an IOException while reading is wrapped, and any other object
				// throws.
				if (v instanceof InputStream)
				{
					try
					{
						return StringUtil.encodeStream((InputStream)param.getValue());
					}
					catch (IOException ex)
					{
						throw ExceptionFactory.wrap((Throwable)ex);
					}
				}
				if (v instanceof byte[])
				{
					return StringUtil.encodeBytes((byte[])v);
				}

				throw ExceptionFactory.wrap(new ErrorInfo2("Unsupported parameter value for REST API. Parameter position: " + param.getPosition() + "."));
			case 16:
				// Numeric booleans become JSON words, so 0 gives false and 1 gives true; other
				// text such as true is passed through unchanged.
				if (StringUtil.isEqual(param.getValueAsString(), "0"))
				{
					return "false";
				}
				if (StringUtil.isEqual(param.getValueAsString(), "1"))
				{
					return "true";
				}
				return param.getValueAsString();
			case 91:
				// Dates, times and timestamps are parsed and then formatted, e.g. a DATE as
				// yyyy-MM-dd and a TIME with six fractional digits.
				return DateTimeValue.parse(param.getValueAsString(), "UNIX").format("yyyy-MM-dd");
			case 92:
				return DateTimeValue.parse(param.getValueAsString(), "UNIX").format("HH:mm:ss.SSSSSS");
			case 93:
				return DateTimeValue.parse(param.getValueAsString(), "UNIX").format("yyyy-MM-dd HH:mm:ss.ffffff", true);
		}
	}
}
