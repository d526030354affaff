package ZenteVan;

/**
 * A stage of the query pipeline between the planner stages and BigQuery: it hands statements and
 * catalog requests on to the stage below it (SourceValidator).
 */
public class ColumnValidator extends AbstractMetadata
{
	public ColumnValidator(TableMetadataSource settings, ColumnCatalog delegate)
	{
		super(settings, delegate);
	}
}
