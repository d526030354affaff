package ZenteVan;

/**
 * The planner stage of the query pipeline: it keeps the planner options of the session (NodeEvent:
 * whether arrays are unnested) and hands statements on to the stage below it.
 */
public class EventStage extends AbstractMetadata
{
	private final NodeEvent options;

	public EventStage(TableMetadataSource settings, ColumnCatalog delegate, NodeEvent options)
	{
		super(settings, delegate);
		this.options = options;
	}
}
