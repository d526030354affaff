package ZenteVan;

/**
 * The columns a bulk INSERT/UPDATE/DELETE takes from its source rows (an in-memory table's cursor):
 * for each target column, the index of the source column that gives its values (columnIndices)
 * and the target column's metadata (columns), as the inserters of TableLoader write them.
 */
public class BulkSourceColumns
{
	public int[] columnIndices;
	public ColumnMetadata2[] columns;

	/**
	 * Pairs the source columns (by name in the rows' cursor; all of its columns when the list is
	 * empty or a wildcard) with the target columns (the same names when that list is empty), typed
	 * by the target table's columns where the session knows them, else by the source's.
	 */
	public BulkSourceColumns(
		ResultCursor rows,
		ExpressionList<BaseExpression> sourceColumns,
		ExpressionList<BaseExpression> targetColumns,
		ConnectionHandle2 table,
		ConnectionSettings2 session)
	throws SqlException
	{
		ColumnInfo[] rowColumns = rows.getColumns();
		String[] rowNames = rows.getColumnNames();
		boolean allColumns = sourceColumns == null || sourceColumns.size() == 0;
		if (!allColumns)
			for (BaseExpression column : sourceColumns)
				if (column instanceof ConstantExpr || "*".equals(column.getName()))
					allColumns = true;
		int count = allColumns ? rowNames.length : sourceColumns.size();

		ColumnMetadata2[] tableColumns = null;
		if (session != null && session.getColumnCatalog() != null && table != null)
		{
			try
			{
				tableColumns = session.getColumnCatalog().getColumns(
					table.getProjectId(), table.getDatasetId(), table.getTableId(), null);
			}
			catch (Exception e)
			{
				throw ExceptionFactory.wrap(e, new ErrorInfo2(
					"Could not get the columns of " + table.getTableId() + ": " + StringUtil.errorMessage(e)));
			}
		}

		columnIndices = new int[count];
		columns = new ColumnMetadata2[count];
		for (int i = 0; i < count; i++)
		{
			String sourceName = allColumns ? rowNames[i] : sourceColumns.get(i).getName();
			int index = allColumns ? i : rows.findColumn(sourceName);
			if (index < 0)
				throw ExceptionFactory.create(new ErrorInfo2(
					"The source rows have no column " + sourceName));
			columnIndices[i] = index;

			String targetName = targetColumns != null && i < targetColumns.size()
				? targetColumns.get(i).getName() : sourceName;
			ColumnMetadata2 column = null;
			if (tableColumns != null)
				for (ColumnMetadata2 tableColumn : tableColumns)
					if (StringUtil.equalsIgnoreCase(tableColumn.getName(), targetName))
						column = tableColumn;
			if (column == null)
			{
				ColumnInfo rowColumn = rowColumns[index];
				column = new ColumnMetadata2(rowColumn, rowColumn.getDataType(), rowColumn.getTableName(),
					null, targetName, null);
			}
			columns[i] = column;
		}
	}
}
