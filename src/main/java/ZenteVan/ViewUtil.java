package ZenteVan;

import java.util.List;

/**
 * The client-side views of the provider: the views its own scripts serve (Datasets, Projects,
 * PartitionsList, PartitionsValues, in catalog CData, schema Google BigQuery), as opposed to the
 * views of BigQuery. Their rows come from the driver, so a query over one is evaluated in the driver.
 */
public class ViewUtil
{
	/** Whether the table name (name, schema.name or catalog.schema.name) is a client-side view. */
	public static boolean isClientView(String tableName)
	{
		if (StringUtil.isNullOrEmpty(tableName))
		{
			return false;
		}
		ConnectionHandle2 table = ConnectionHandle2.parse(tableName).build();
		List<String[]> views;
		try
		{
			views = BigQueryCatalog.getInstance().getViews();
		}
		catch (SqlException e)
		{
			return false;
		}
		if (views == null)
		{
			return false;
		}
		for (String[] view : views)
		{
			if (!StringUtil.equalsIgnoreCase(attribute(view, "title"), table.getName()))
			{
				continue;
			}
			if (!StringUtil.isNullOrEmpty(table.getSchema()) && !StringUtil.equalsIgnoreCase(attribute(view, "other:schema"), table.getSchema()))
			{
				continue;
			}
			if (!StringUtil.isNullOrEmpty(table.getCatalog()) && !StringUtil.equalsIgnoreCase(attribute(view, "other:catalog"), table.getCatalog()))
			{
				continue;
			}
			return true;
		}
		return false;
	}

	public static boolean isView(String tableName)
	{
		return isClientView(tableName);
	}

	/** A value of a view definition: { "VIEW", name, value, name, value... }. */
	private static String attribute(String[] view, String name)
	{
		for (int i = 1; i + 1 < view.length; i += 2)
		{
			if (view[i].equalsIgnoreCase(name))
			{
				return view[i + 1];
			}
		}
		return null;
	}
}
