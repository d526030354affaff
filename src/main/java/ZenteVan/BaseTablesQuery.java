package ZenteVan;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of a metadata table the cache database keeps (TablesMetadataQuery: the tables;
 * ProcedureColumnsMetadata: the procedure columns): the table, the definitions of its columns,
 * the SELECT, INSERT and filter statements built on it, and the reading of its rows. The statements
 * carry @name parameter markers, bound when they run.
 */
abstract class BaseTablesQuery
{
	/** The table the metadata is kept in. */
	protected ConnectionHandle2 table;
	/** Its columns, as CREATE TABLE defines them. */
	protected List<ColumnDefinition> columns;
	/** The driver version and edition each stored row carries, bound when the INSERT runs. */
	protected final Literal versionValue = new Literal("@Version");
	protected final Literal editionValue = new Literal("@Edition");
	/** When the rows read were stored (their CreateTime), in milliseconds; -1 before any row is read. */
	protected long createTicks = -1;

	protected void initialize(ConnectionHandle2 table, int columnCount)
	{
		this.table = table;
		this.columns = new ArrayList<ColumnDefinition>(columnCount);
	}

	/** A column of the table: its name, SQL type name and size (null for none). */
	protected static ColumnDefinition column(String name, String typeName, String size)
	{
		ColumnDefinition column = new ColumnDefinition(name);
		column.typeName = typeName;
		column.precision = size;
		return column;
	}

	/**
	 * SELECT the given columns (all of the table's when null) FROM the table, WHERE each of
	 * criteriaColumns equals its value in criteriaValues (when given), ORDER BY the orderBy columns.
	 */
	protected SelectFilter createSelect(String[] selectColumns, String[] criteriaColumns, Object[] criteriaValues,
			String[] orderBy)
	{
		SelectFilter query = new SelectFilter(null);
		query.setFrom(table);
		query.setColumns(columnList(selectColumns));
		query.setWhere(criteria(criteriaColumns, criteriaValues));
		if (orderBy != null)
		{
			ExpressionList<OrderByItem> order = new ExpressionList<OrderByItem>();
			for (String name : orderBy)
				order.add(new OrderByItem(new ColumnRef(name), false));
			query.setOrderBy(order);
		}
		return query;
	}

	/** A query over all the table's columns, WHERE each of criteriaColumns equals its value (when given). */
	protected FilterQuery createFilter(String[] criteriaColumns, Object[] criteriaValues)
	{
		FilterQuery query = new FilterQuery(null);
		query.setTarget(table);
		query.setColumns(columnList(null));
		query.setWhere(criteria(criteriaColumns, criteriaValues));
		return query;
	}

	/** INSERT INTO the table (the columns) VALUES (the values: expressions, or constants as text). */
	protected StatementBase createInsert(String[] insertColumns, Object[] values)
	{
		StatementBase insert = new StatementBase(null, StatementType.INSERT);
		insert.setTable(table);
		ExpressionList<Expression2> row = new ExpressionList<Expression2>();
		for (int i = 0; i < insertColumns.length; i++)
		{
			insert.getColumns().add(new ColumnRef(insertColumns[i]));
			row.add(toExpression(values[i]));
		}
		insert.getRows().add(row);
		return insert;
	}

	/** The parameters of settings in the order the query's markers (@name) take them. */
	protected QuerySettings bindParameters(RootNode query, QuerySettings settings)
	{
		QuerySettings bound = new QuerySettings();
		QuerySource parsed;
		try
		{
			parsed = QuerySource.parse(query.toSql());
		}
		catch (SqlException e)
		{
			throw new RuntimeWrapper(e);
		}
		for (Literal marker : parsed.getParameters())
		{
			String name = marker.getParameterName();
			if (name != null && name.startsWith("@"))
				name = name.substring(1);
			for (Parameter p : settings)
			{
				if (p.getName() != null && p.getName().equalsIgnoreCase(name))
				{
					bound.add(p);
					break;
				}
			}
		}
		return bound;
	}

	/** Keeps the time the rows were stored, from the CreateTime of the first row read. */
	protected void startTicks(Object createTime)
	{
		if (createTime instanceof java.util.Date)
			createTicks = ((java.util.Date) createTime).getTime();
		else if (createTime != null)
			createTicks = Timestamp.valueOf(createTime.toString()).getTime();
	}

	protected static int readInt(RowCursor reader, int column, int defaultValue) throws Exception
	{
		Object value = reader.getValueAt(column, Types.INTEGER);
		return value instanceof Number ? ((Number) value).intValue() : StringUtil.toInt(value == null ? null : value.toString(), defaultValue);
	}

	protected static String readString(RowCursor reader, int column, String defaultValue) throws Exception
	{
		Object value = reader.getValueAt(column, Types.VARCHAR);
		return value == null ? defaultValue : value.toString();
	}

	protected static boolean readBoolean(RowCursor reader, int column, boolean defaultValue) throws Exception
	{
		Object value = reader.getValueAt(column, Types.BIT);
		return value instanceof Boolean ? (Boolean) value : StringUtil.toBoolean(value == null ? null : value.toString(), defaultValue);
	}

	private ExpressionList<BaseExpression> columnList(String[] names)
	{
		ExpressionList<BaseExpression> list = new ExpressionList<BaseExpression>();
		if (names == null)
		{
			for (ColumnDefinition c : columns)
				list.add(new ColumnRef(c.getName()));
		}
		else
		{
			for (String name : names)
				list.add(new ColumnRef(name));
		}
		return list;
	}

	private static Expression criteria(String[] names, Object[] values)
	{
		if (names == null)
			return null;
		List<Expression2> clauses = new ArrayList<Expression2>();
		for (int i = 0; i < names.length; i++)
			clauses.add(new Comparison(new ColumnRef(names[i]), FilterOperator.EQUAL, toExpression(values[i])));
		return ConditionBuilder.combine(clauses, LogicalOperator.And);
	}

	private static Expression2 toExpression(Object value)
	{
		if (value instanceof Expression2)
			return (Expression2) value;
		if (value == null)
			return Literal.nullLiteral();
		return new Literal(value instanceof Number ? ValueKind.NUMBER : ValueKind.STRING, value.toString());
	}
}
