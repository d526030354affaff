package ZenteVan;

/**
 * An entry of the catalog: a table (or view, dataset, project...) by catalog, schema and name,
 * with its type, whether a listing leaves it out by default (flagged), and its extra properties
 * (the listed item's fields, e.g. InternalTableName, type, tableReference_projectId).
 */
public class TableEntry
{
	public final String name;
	private final String catalogName;
	private final String schemaName;
	private final String tableType;
	private final String description;
	private final boolean flagged;
	public final InsertedRow properties;

	public TableEntry(String catalogName, String schemaName, String name, String tableType, String description,
			String remarks, boolean flagged, InsertedRow properties)
	{
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.name = name;
		this.tableType = tableType;
		this.description = description != null ? description : remarks;
		this.flagged = flagged;
		this.properties = properties;
	}

	public String getName()
	{
		return name;
	}

	public String getTableName()
	{
		return name;
	}

	public String getCatalogName()
	{
		return catalogName;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public String getSchema()
	{
		return schemaName;
	}

	/** The project of a BigQuery table: its catalog. */
	public String getProjectId()
	{
		return catalogName;
	}

	/** The dataset of a BigQuery table: its schema. */
	public String getDatasetId()
	{
		return schemaName;
	}

	/** TABLE, VIEW... */
	public String getTableType()
	{
		return tableType;
	}

	public String getType()
	{
		return tableType;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	/** The extra property of that name, or null. */
	public String getProperty(String name)
	{
		return properties == null ? null : properties.getValue(name);
	}
}
