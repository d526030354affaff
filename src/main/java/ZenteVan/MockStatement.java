package ZenteVan;

/**
 * The statement a resolver plans (DelegatingResolver), and whether the data source takes it whole.
 */
public class MockStatement
{
	private final RootNode statement;
	private final boolean supported;

	public MockStatement(RootNode statement, boolean supported)
	{
		this.statement = statement;
		this.supported = supported;
	}

	public RootNode getStatement(QueryContext2 context)
	{
		return statement;
	}

	/** True when BigQuery runs the statement as it is. */
	public boolean isSupported()
	{
		return supported;
	}
}
