package ZenteVan;

/**
 * The options the query planner works with for a session: whether arrays are unnested into rows
 * (UnnestArrays=Data) when the planner reads the result of a pushed-down query.
 */
public class NodeEvent
{
	/** Makes the options of a new pipeline. */
	public static final Factory FACTORY = new Factory();

	private boolean unnesting = true;

	/** Arrays stay whole in a cell (UnnestArrays is not Data). */
	public void disableUnnesting()
	{
		this.unnesting = false;
	}

	/** Whether arrays are unnested into rows. */
	public boolean isEnabled()
	{
		return unnesting;
	}

	public static class Factory
	{
		public NodeEvent create()
		{
			return new NodeEvent();
		}
	}
}
