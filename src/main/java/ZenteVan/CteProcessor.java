package ZenteVan;

/**
 * A stage of the query pipeline for statements with a WITH clause: BigQuery runs common table
 * expressions itself, so the statement is handed on whole to the stage below it.
 */
public class CteProcessor extends AbstractMetadata
{
	public CteProcessor(TableMetadataSource settings, ColumnCatalog delegate)
	{
		super(settings, delegate);
	}
}
