package ZenteVan;

import java.util.List;

/**
 * The metadata of a column of a row source, as the query engine's cursors describe their columns:
 * a ColumnInfo that also keeps the table alias and the column alias (label).
 * <p>
 * The constructor slots, and the ColumnInfo getters that read them back:
 * index (getDataType), catalog, schema, table, table alias (getDefaultValue), column name,
 * column alias (getCollation), SQL type of java.sql.Types (getColumnSize), decimal digits,
 * column size (getRadix), precision (getNullable), scale (getCharOctetLength), seven flags
 * (isAutoIncrement, isReadOnly, isCaseSensitive, isUnsigned: the column takes nulls, isCurrency,
 * isMultiValued: a key column, isGenerated), type name (getComment), description, and the extra
 * properties (name, value...).
 */
public class ColumnMetadata2 extends ColumnInfo
{
	protected final String tableAlias;

	protected final String columnAlias;

	/** A column of that name, SQL type and size. */
	public ColumnMetadata2(String name, int sqlType, int size)
	{
		super(name, sqlType, size);
		this.tableAlias = null;
		this.columnAlias = null;
	}

	/** A VARCHAR column of that name and alias. */
	public ColumnMetadata2(String name, String alias)
	{
		super(name, alias);
		this.tableAlias = null;
		this.columnAlias = alias;
	}

	public ColumnMetadata2(int index, String catalog, String schema, String table, String tableAlias,
			String name, String alias, int sqlType, int size, int precision, int scale,
			boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
			String typeName, String description, List<String> properties)
	{
		this(index, catalog, schema, table, tableAlias, name, alias, sqlType, 0, size, precision, scale,
				f1, f2, f3, f4, f5, f6, f7, typeName, description, properties);
	}

	public ColumnMetadata2(int index, String catalog, String schema, String table, String tableAlias,
			String name, String alias, int sqlType, int decimalDigits, int size, int precision, int scale,
			boolean f1, boolean f2, boolean f3, boolean f4, boolean f5, boolean f6, boolean f7,
			String typeName, String description, List<String> properties)
	{
		this(index, catalog, schema, table, tableAlias, name, alias, sqlType, decimalDigits, size, precision,
				scale, ListUtils.toFlags(f1, f2, f3, f4, f5, f6, f7), typeName, description, properties);
	}

	protected ColumnMetadata2(int index, String catalog, String schema, String table, String tableAlias,
			String name, String alias, int sqlType, int decimalDigits, int size, int precision, int scale,
			byte flags, String typeName, String description, List<String> properties)
	{
		super(index, catalog, schema, table, tableAlias, name, alias, sqlType, decimalDigits, size, precision,
				scale, flags, typeName, description, properties);
		this.tableAlias = tableAlias;
		this.columnAlias = alias;
	}

	/** The same column with another index, table, table alias, name and alias. */
	protected ColumnMetadata2(ColumnInfo base, int index, String table, String tableAlias, String name, String alias)
	{
		this(index, base.catalog, base.schemaName, table, tableAlias, name, alias, base.columnSize,
				base.decimalDigits, base.radix, base.nullable, base.charOctetLength, base.flags, base.typeName,
				base.remarks, base.extraProperties);
	}

	/** The table alias. */
	@Override
	public String getDefaultValue()
	{
		return tableAlias;
	}

	/** The column alias (the label). */
	@Override
	public String getCollation()
	{
		return columnAlias;
	}

	/** The column's label: its alias, else its name. */
	public String getLabel()
	{
		return columnAlias != null && columnAlias.length() > 0 ? columnAlias : columnName;
	}

	public String getName()
	{
		return columnName;
	}

	public String getSchema()
	{
		return schemaName;
	}

	/** The SQL type (java.sql.Types). */
	public int getSqlType()
	{
		return columnSize;
	}

	public int getPrecision()
	{
		return nullable;
	}

	public int getScale()
	{
		return charOctetLength;
	}

	/** The extra property of that name (ignoring case), or null. */
	public String getProperty(String name)
	{
		return resolve(name);
	}

	public String getAttribute(String name)
	{
		return resolve(name);
	}

	public String getOption(String name)
	{
		return resolve(name);
	}

	@Override
	public ColumnMetadata2 copy()
	{
		return new ColumnMetadata2(this, dataType, tableName, tableAlias, columnName, columnAlias);
	}

	/** See ColumnInfo.withFlags: the copy keeps the aliases. */
	public static ColumnMetadata2 withFlags(ColumnMetadata2 column, int flags)
	{
		if (column == null)
			return null;
		ColumnInfo c = ColumnInfo.withFlags(column, flags);
		return new ColumnMetadata2(c, c.dataType, c.tableName, column.tableAlias, c.columnName, column.columnAlias);
	}

	/** True when the column is a pseudo column (its IsPseudoColumn property is true). */
	public boolean isPseudoColumn()
	{
		return StringUtil.toBoolean(getProperty("IsPseudoColumn"), false);
	}
}
