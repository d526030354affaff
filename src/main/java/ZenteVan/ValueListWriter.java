package ZenteVan;

import java.util.ArrayList;

/**
 * Collects the values of one row of an INSERT, each written as SQL and named by its column, and
 * writes the column names and the values in the same order. Column names are written as the table
 * (when its columns are known) spells them.
 */
class ValueListWriter
{
	private final ColumnList2 table;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<String> values = new ArrayList<String>();

	public ValueListWriter(ColumnList2 table)
	{
		this.table = table;
	}

	public void clear()
	{
		names.clear();
		values.clear();
	}

	/** Adds the value (its SQL) of a column; the column must be one of the table's, when they are known. */
	public void add(String name, String value) throws SqlException
	{
		if (table != null && table.findColumn(name, null) == null)
			throw new SqlException("BigQuery", "Column [" + name + "] was not found in the table.");
		names.add(name);
		values.add(value);
	}

	/** Writes the values added, separated by commas. */
	public void writeValues(StringBuilder out) throws SqlException
	{
		for (int i = 0; i < values.size(); i++)
		{
			if (i > 0)
				out.append(", ");
			out.append(values.get(i));
		}
	}

	/** Writes the names of the fields, quoted, separated by commas. */
	public void writeFields(ExpressionList<BaseExpression> fields, StringBuilder out) throws SqlException
	{
		for (int i = 0; i < fields.size(); i++)
		{
			if (i > 0)
				out.append(", ");
			String name = fields.get(i).getName();
			ColumnMetadata2 column = table == null ? null : table.findColumn(name, null);
			out.append("`").append(column != null ? column.getName() : name).append("`");
		}
	}
}
