package ZenteVan;

import java.util.ArrayList;
import java.util.List;

/** The procedure column rows read from the cache's metadata table, in the order read. */
final class RowList
{
	private final List<ProcedureColumnRow> rows = new ArrayList<ProcedureColumnRow>();

	public void add(ProcedureColumnRow row)
	{
		rows.add(row);
	}

	public ProcedureColumnRow[] toArray()
	{
		return rows.toArray(new ProcedureColumnRow[rows.size()]);
	}
}
