/*
 * Query step whose plans are made read-only. It skips cache-mode resolution and hands the result
 * cursor back unchanged instead of recording it.
 */
package ZenteVan;

public class OperationStep extends DataQuery
{

	@Override
	public void resolveCacheMode() throws Exception {
		//nothing
	}

	@Override
	protected Connection2 createPlan(ColumnCatalog q, LogSink2 trace2) throws Exception {
		Connection2 c = super.createPlan(q, trace2);
		if ( c != null )
			c.setReadOnly(true);

		return c;
	}

	public RowSource getResult() throws Exception {
		return buildResult();
	}


	@Override
	protected RowCursor recordResult(RowCursor source) throws Exception {
		return source;
	}

}
