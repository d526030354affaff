package ZenteVan;

public class OperationStep extends DataQuery
{

	@Override
	public void resolveCacheMode() throws Exception {
		//nothing
	}

	@Override
	protected Connection2 openConnection(ColumnCatalog q, LogSink2 trace2) throws Exception {
		Connection2 c = super.openConnection(q, trace2);
		if ( c != null )
			c.setReadOnly(true);

		return c;
	}

	@Override
	public RowSource getResult() throws Exception {
		return runQuery();
	}


	@Override
	protected RowSource recordResult(RowSource source) throws Exception {
		return source;
	}

}
