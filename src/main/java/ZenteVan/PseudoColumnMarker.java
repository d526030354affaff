/*
 * Walks a parsed statement and gives each pseudocolumn reference a descriptor carrying
 * IsPseudoColumn = true. A column counts when an entry of the PseudoColumns setting names it or
 * when the supplied table metadata flags it. A function counts when its name is listed in
 * PseudoFunctions. Only the operands of comparisons are checked, with subqueries on the right
 * walked through walkNested, and every expression is then passed on to the base rewriter.
 */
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

	public PseudoColumnMarker(ConnectionSettings2 settings)
	{
		this(settings, null);
	}

	public PseudoColumnMarker(ConnectionSettings2 settings, Hashtable<String, ColumnList2> tableMetadata)
	{
		// Either setting may be unset, which leaves its array null, and the lookups treat that as
		// no entries.
		pseudoColumns = settings.getValues(ConnectionSetting.PseudoColumns, (String[])null);
		pseudoFunctions = settings.getValues(ConnectionSetting.PseudoFunctions, (String[])null);
		// This may be null, in which case only the PseudoColumns setting is consulted.
		this.tableMetadata = tableMetadata;
	}

	/** Marks the pseudocolumns of the statement, in all its clauses and nested queries. */
	public void mark(QuerySource query) throws Exception
	{
		scan(query.getCommand());
	}

	@Override
	protected Expression rewrite(Expression expr) throws Exception
	{
		if(expr instanceof Comparison)
		{
			Comparison predicate = (Comparison)expr;

			if(predicate.getLeft() instanceof ColumnExpression)
			{
				markPseudoColumn( (ColumnExpression)predicate.getLeft() );
			}
			else if(predicate.getLeft() instanceof FunctionCall && !(predicate.getLeft() instanceof ArgumentList))
			{
				markPseudoColumnForItem( (FunctionCall)predicate.getLeft() );
			}
			else if(predicate.getLeft() instanceof ArgumentList)
			{
				Expression2[] expressions = ( (ArgumentList)predicate.getLeft() ).getItems();

				// Items other than columns and function calls, such as literals, are left alone.
				for(int ii = 0; ii < expressions.length; ii++)
				{
					Expression2 current = expressions[ii];

					if(current instanceof ColumnExpression)
						markPseudoColumn( (ColumnExpression)current);
					else if(current instanceof FunctionCall)
						markPseudoColumnForItem( (FunctionCall)current);
				}

			}

			if(predicate.getRight() instanceof ColumnExpression)
			{
				markPseudoColumn( (ColumnExpression)predicate.getRight() );
			}
			else if(predicate.getRight() instanceof SubqueryExpression)
			{
				// A subquery to process
				SubqueryExpression rightSubquery = (SubqueryExpression)predicate.getRight();

				// Process the subquery
				walkNested(rightSubquery.getSubquery());
			}
			else if(predicate.getRight() instanceof ArgumentList)
			{
				Expression2[] expressions = ( (ArgumentList)predicate.getRight() ).getItems();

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

		// Passed on after marking so the base rewriter still processes the expression.
		return super.rewrite(expr);
	}

	private void markPseudoColumnForItem(FunctionCall item)
	{
		// Mark this item if it is a pseudocolumn
		if(!isPseudoFunction(item.getName()))
			return;

		// To mark the item, we need to check if it has a column descriptor
		ColumnInfo column = item.getDescriptor();

		if(null == column)
			column = new ColumnDescriptor2(-1, "", "", "", "", item.getName(), item.getAlias(), -99, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);

		List<String> metadata = new ArrayList<String>();

		metadata.add("IsPseudoColumn");
		metadata.add("true");

		// Replaces the descriptor with a copy of its fields whose metadata list is just the pair
		// IsPseudoColumn, true.
		item.setDescriptor( new ColumnDescriptor2(column.getDataType(),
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
		String tableName = item.getTableName();

		// An unqualified column falls back to the statement's single table, which may be null.
		if(StringUtil.isEmpty(tableName))
			tableName = getDefaultTable();

		if(isPseudoColumn(tableName, item.getName()))
		{
			// To mark the item, we need to check if it has a column descriptor
			ColumnInfo column = item.getDescriptor();

			if(null == column)
				column = new ColumnDescriptor2(-1, "", "", "", "", item.getName(), item.getAlias(), -99, 0, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);

			List<String> metadata = new ArrayList<String>();

			metadata.add("IsPseudoColumn");
			metadata.add("true");

			item.setDescriptor( new ColumnDescriptor2(column.getDataType(),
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
					// An entry that fails to parse, or parses to null, is skipped.
					ColumnExpression parsed = ExpressionUtil.parseExpression(new TokenStream(pseudoColumn));

					if(null == parsed)
						continue;

					String pseudoTable = parsed.getTableName();

					// An entry restricts the match to its table only when both the entry and the
					// column have a table. For entry Orders.RowId, RowId in table Orders or with
					// no known table matches, but RowId in table Items does not.
					if(!StringUtil.isEmpty(pseudoTable) && !StringUtil.isEmpty(tableName) && !StringUtil.isEqual(tableName, pseudoTable))
						continue;

					if(StringUtil.isEqual(columnName, parsed.getName()))
						return true;
				}
				catch(Exception ex)
				{ }
			}
		}

		// The metadata lookup needs a table name, so an unqualified column with no default table
		// is checked against the setting only.
		if(null != tableMetadata && null != tableName)
		{
			// Lookup the table schema
			ColumnList2 table = tableMetadata.get(tableName);

			if(null != table)
			{
				try
				{
					// The column must exist in that table and its IsPseudoColumn attribute must
					// read true; an unset attribute counts as false.
					if(table.indexOfName(columnName) != -1 && StringUtil.toBoolean(table.getAttributeByName(columnName, "IsPseudoColumn"), false))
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

	/** The table an unqualified column of the statement walked belongs to: the only table it reads, or null. */
	private String getDefaultTable()
	{
		if(!(root instanceof RootNode) || ( (RootNode)root ).getTables().size() != 1)
			return null;

		ConnectionHandle2 table = ( (RootNode)root ).getFrom();

		// A single FROM entry that is a join or a subquery still yields null.
		return (table.hasJoin() || table.isSubquery()) ? null : table.getTable();
	}

	private boolean isPseudoFunction(String functionName)
	{
		// Lookup the server settings to map the pseudoColumn
		if(null != pseudoFunctions)
		{
			// When PseudoFunctions is unset, no function is ever a pseudocolumn.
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
