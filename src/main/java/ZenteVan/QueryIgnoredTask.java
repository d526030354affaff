/*
 * Task that skips its query: if the column catalog is a ResultSink, the sink receives a page built
 * from the query, and ignorable SqlExceptions are only logged. The returned result has an update
 * count of zero.
 */
package ZenteVan;

class QueryIgnoredTask extends ConnectionContext
{
	@Override
	public RowCursor execute() throws Exception
	{
		ColumnCatalog bi = getColumnCatalog();

		if (bi instanceof ResultSink)
		// Dummy execution
		{
			try
			{
				ResultPage page = new ResultPage(query);
				if (page != null)
				{
					((ResultSink) bi).put(page.getContent());
				}
			}
			catch (SqlException ex)
			{
				if (ExceptionFactory.isIgnorable((Exception) ex) == false)
					throw ex;

				logger.log(0, Messages.QUERY_IGNORED, "Query Ignored: \"{0}\". {1}", query.getText(),
						StringUtil.describe(ex));
			}
		}
		else
		{
			logger.log(0, Messages.QUERY_IGNORED, "Query Ignored: \"{0}\". ", query.getText());
		}
		return new TaskRunner(connection, null).setUpdateCount(0).build();
	}
}
