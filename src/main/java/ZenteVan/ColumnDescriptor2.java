package ZenteVan;

import java.util.List;

/**
 * The metadata of a column of a query's result (see ColumnMetadata2 for its slots), made for the
 * column at its index in the result, under the table and names the query gives it.
 */
public class ColumnDescriptor2 extends ColumnMetadata2
{
	public ColumnDescriptor2(int index, String catalog, String schema, String table, String tableAlias,
			String name, String alias, int sqlType, int decimalDigits, int size, int precision, int scale,
			boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
			String typeName, String description, List<String> properties)
	{
		super(index, catalog, schema, table, tableAlias, name, alias, sqlType, decimalDigits, size, precision,
				scale, f1, f2, f3, f4, f5, f6, f7, typeName, description, properties);
	}

	protected ColumnDescriptor2(ColumnInfo base, int index, String table, String tableAlias, String name, String alias)
	{
		super(base, index, table, tableAlias, name, alias);
	}

	/**
	 * The column described by base, at index in a result, under that table, table alias, name
	 * and alias.
	 */
	public static ColumnDescriptor2 create(int index, String table, String tableAlias, String name, String alias,
			ColumnInfo base)
	{
		return new ColumnDescriptor2(base, index, table, tableAlias, name, alias);
	}

	@Override
	public ColumnDescriptor2 copy()
	{
		return new ColumnDescriptor2(this, dataType, tableName, tableAlias, columnName, columnAlias);
	}

	/** See ColumnInfo.withFlags: the copy keeps the aliases. */
	public static ColumnDescriptor2 withFlags(ColumnDescriptor2 column, int flags)
	{
		if (column == null)
			return null;
		ColumnInfo c = ColumnInfo.withFlags(column, flags);
		return new ColumnDescriptor2(c, c.dataType, c.tableName, column.tableAlias, c.columnName, column.columnAlias);
	}
}
