package ZenteVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Checks a SQL expression for column references and marks any pseudocolumn with the correct flag.
 */
public class PseudoColumnMarker extends ExpressionRewriter3
{
	private String[] pseudoColumns;
	private String[] pseudoFunctions;
	private Hashtable<String, ColumnList2> tableMetadata;

	public PseudoColumnMarker(DateContext settings, Hashtable<String, ColumnList2> tableMetadata)
	{
		pseudoColumns = settings.getValues(ConnectionSetting.PseudoColumns, (String[])null);
		pseudoFunctions = settings.getValues(ConnectionSetting.PseudoFunctions, (String[])null);
		this.tableMetadata = tableMetadata;
	}

	@Override
	protected Expression transform(Expression expr) throws Exception
	{
		if(expr instanceof Comparison)
		{
			Comparison predicate = (Comparison)expr;

			if(predicate.getLeftOperand() instanceof ColumnExpression)
			{
				markPseudoColumn( (ColumnExpression)predicate.getLeftOperand() );
			}
			else if(predicate.getLeftOperand() instanceof FunctionCall)
			{
				markPseudoColumnForItem( (FunctionCall)predicate.getLeftOperand() );
			}
			else if(predicate.getLeftOperand() instanceof ArgumentList)
			{
				Expression2[] expressions = ( (ArgumentList)predicate.getLeftOperand() ).getItems();

				for(int ii = 0; ii < expressions.length; ii++)
				{
					Expression2 current = expressions[ii];

					if(current instanceof ColumnExpression)
						markPseudoColumn( (ColumnExpression)current);
					else if(current instanceof FunctionCall)
						markPseudoColumnForItem( (FunctionCall)current);
				}

			}

			if(predicate.getRightOperand() instanceof ColumnExpression)
			{
				markPseudoColumn( (ColumnExpression)predicate.getRightOperand() );
			}
			else if(predicate.getRightOperand() instanceof SubqueryExpression)
			{
				// A subquery to process
				SubqueryExpression rightSubquery = (SubqueryExpression)predicate.getRightOperand();

				// Process the subquery
				markTable(rightSubquery.getExpression());
			}
			else if(predicate.getRightOperand() instanceof ArgumentList)
			{
				Expression2[] expressions = ( (ArgumentList)predicate.getRightOperand() ).getItems();

				for(int ii = 0; ii < expressions.length; ii++)
				{
					Expression2 current = expressions[ii];

					if(current instanceof ColumnExpression)
						markPseudoColumn( (ColumnExpression)current);
					else if(current instanceof FunctionCall)
						markPseudoColumnForItem( (FunctionCall)current);
				}

			}
		}

		return super.transform(expr);
	}

	private void markPseudoColumnForItem(FunctionCall item)
	{
		// Mark this item if it is a pseudocolumn
		if(!isPseudoFunction(item.getName()))
			return;

		// To mark the item, we need to check if it has a column descriptor
		ColumnDescriptor descriptor = item.getDescriptor();

		if(null == descriptor)
		{
			descriptor = new ColumnDescriptor(new ColumnDescriptor2(-1, "", "", "", "", item.getName(), item.getType(), -99, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null));
			item.setDescriptor(descriptor);
		}

		ColumnInfo column = descriptor.getMetadata();
		List<String> metadata = new ArrayList<String>();

		metadata.add("IsPseudoColumn");
		metadata.add("true");

		descriptor.setMetadata( new ColumnDescriptor2(column.getDataType(),
		column.getCatalog(),
		column.getSchemaName(),
		column.getTableName(),
		column.getDefaultValue(),
		column.getColumnName(),
		column.getCollation(),
		column.getColumnSize(),
		column.getDecimalDigits(),
		column.getRadix(),
		column.getNullable(),
		column.getCharOctetLength(),
		column.isAutoIncrement(),
		column.isReadOnly(),
		column.isCaseSensitive(),
		column.isUnsigned(),
		column.isCurrency(),
		column.isMultiValued(),
		column.isGenerated(),
		column.getComment(),
		column.getDescription(),
		metadata) );
	}

	private void markPseudoColumn(ColumnExpression item) throws SqlException
	{
		String tableName = item.getTable();

		if(StringUtil.isEmpty(tableName))
			tableName = defaults.getDefaultSchema();

		if(isPseudoColumn(tableName, item.getName()))
		{
			// To mark the item, we need to check if it has a column descriptor
			ColumnDescriptor descriptor = item.getDescriptor();

			if(null == descriptor)
			{
				descriptor = new ColumnDescriptor(new ColumnDescriptor2(-1, "", "", "", "", item.getName(), item.getType(), -99, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null));
				item.setDescriptor(descriptor);
			}

			ColumnInfo column = descriptor.getMetadata();
			List<String> metadata = new ArrayList<String>();

			metadata.add("IsPseudoColumn");
			metadata.add("true");

			descriptor.setMetadata( new ColumnDescriptor2(column.getDataType(),
			column.getCatalog(),
			column.getSchemaName(),
			column.getTableName(),
			column.getDefaultValue(),
			column.getColumnName(),
			column.getCollation(),
			column.getColumnSize(),
			column.getDecimalDigits(),
			column.getRadix(),
			column.getNullable(),
			column.getCharOctetLength(),
			column.isAutoIncrement(),
			column.isReadOnly(),
			column.isCaseSensitive(),
			column.isUnsigned(),
			column.isCurrency(),
			column.isMultiValued(),
			column.isGenerated(),
			column.getComment(),
			column.getDescription(),
			metadata) );
		}
	}

	private boolean isPseudoColumn(String tableName, String columnName) throws SqlException
	{
		if(null != pseudoColumns)
		{
			// Lookup the server settings to map the pseudoColumn
			for(String pseudoColumn : pseudoColumns)
			{
				try
				{
					ColumnExpression col = ExpressionUtil.parseExpression(new StringSource(pseudoColumn));

					if(null == col)
						continue;

					String column = col.getTable();

					if(!StringUtil.isEmpty(column) && !StringUtil.isEmpty(tableName) && !StringUtil.isEqual(tableName, column))
						continue;

					if(StringUtil.isEqual(columnName, col.getName()))
						return true;
				}
				catch(Exception ex)
				{ }
			}
		}

		if(null != tableMetadata)
		{
			// Lookup the table schema
			ColumnList2 table = tableMetadata.get(tableName);

			if(null != table)
			{
				try
				{
					if(table.hasColumnByName(columnName) && StringUtil.toBoolean(table.getAttributeByName(columnName, "IsPseudoColumn"), false))
						return true;
				}
				catch(SqlException ex)
				{
					return false;
				}
			}
		}

		return false;
	}

	private boolean isPseudoFunction(String functionName)
	{
		// Lookup the server settings to map the pseudoColumn
		if(null != pseudoFunctions)
		{
			for(String pseudoFunction : pseudoFunctions)
			{
				if(StringUtil.isEqual(pseudoFunction, functionName))
				{
					return true;
				}
			}
		}

		return false;
	}
}
