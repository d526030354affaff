package ZenteVan;

/**
 * Alters a table (ALTER TABLE, or a MERGE on sys_tables): adds, drops, renames or retypes columns,
 * or renames the table, by running BigQuery's ALTER TABLE DDL as a query job (QueryJob).
 */
public class AlterTableOperation implements Command
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(ExecutionContext4 context) throws SqlException
	{
		InsertedRow config = TableListing.loadConfig(context, true);
		QuerySource query = (QuerySource) context.readAttribute("query");
		if (query == null || !(query.getStatement() instanceof StatementBase) || ((StatementBase) query.getStatement()).getOperation() == null)
		{
			throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "An ALTER TABLE statement is required to alter a table"));
		}
		StatementBase alter = (StatementBase) query.getStatement();
		ConnectionHandle2 table = alter.getTable();
		TableListing.setTableDataset(config, table.getProjectId(), table.getDatasetId(), true);

		StringBuilder sql = new StringBuilder("ALTER TABLE ");
		if (alter.isIfExists())
		{
			sql.append("IF EXISTS ");
		}
		sql.append('`').append(config.getValue("DataProjectId")).append('.').append(config.getValue("DatasetId"))
				.append('.').append(table.getTableId()).append('`');
		appendOperation(alter, sql);

		config.setValue("Query", sql.toString());
		config.setValue("useLegacySql", "false");
		for (InsertedRow row : context.fetchAll(new QueryJob(), config))
		{
			context.getStoredValue().copyFrom(row);
			context.flush();
		}
	}

	private static void appendOperation(StatementBase alter, StringBuilder sql) throws SqlException
	{
		AbstractOperation operation = alter.getOperation();
		Object[] columns = operation.getChildren().toArray();
		switch (operation.getNode())
		{
			case ADD_COLUMN:
				for (int i = 0; i < columns.length; i++)
				{
					ColumnDefinition add = (ColumnDefinition) columns[i];
					sql.append(i > 0 ? "," : "").append(" ADD COLUMN ").append(operation.isOptional() ? "IF NOT EXISTS " : "");
					sql.append('`').append(add.name).append("` ");
					appendColumnType(BigQueryTypeParser.mapColumnType(add), sql);
				}
				break;
			case DROP_COLUMN:
				for (int i = 0; i < columns.length; i++)
				{
					ColumnDefinition drop = (ColumnDefinition) columns[i];
					sql.append(i > 0 ? "," : "").append(" DROP COLUMN ").append(operation.isDeterministic() ? "IF EXISTS " : "");
					sql.append('`').append(drop.name).append('`');
				}
				break;
			case ALTER_COLUMN:
				for (int i = 0; i < columns.length; i++)
				{
					ColumnDefinition change = (ColumnDefinition) columns[i];
					sql.append(i > 0 ? "," : "").append(" ALTER COLUMN `").append(change.name).append("` SET DATA TYPE ");
					appendColumnType(BigQueryTypeParser.mapColumnType(change), sql);
				}
				break;
			case RENAME_COLUMN:
				sql.append(" RENAME COLUMN `").append(((ColumnDefinition) columns[0]).name).append("` TO `")
						.append(((ColumnDefinition) columns[1]).name).append('`');
				break;
			case RENAME_TABLE:
				sql.append(" RENAME TO `").append(alter.getNewTable().getName()).append('`');
				break;
			default:
				throw ExceptionFactory.create(new ErrorInfo2(ErrorCategory.SQL, 393220, "Unsupported ALTER TABLE action: " + operation.getNode()));
		}
	}

	private static void appendColumnType(ColumnMetadata type, StringBuilder sql)
	{
		sql.append(type.type);
		if (!StringUtil.isNullOrEmpty(type.size))
		{
			sql.append('(').append(type.size).append(')');
		}
		else if (!StringUtil.isNullOrEmpty(type.precision))
		{
			sql.append('(').append(type.precision);
			if (!StringUtil.isNullOrEmpty(type.scale))
			{
				sql.append(", ").append(type.scale);
			}
			sql.append(')');
		}
	}
}
