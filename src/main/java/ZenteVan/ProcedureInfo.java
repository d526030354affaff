package ZenteVan;

/**
 * A stored procedure of the catalog, as a procedure listing gives it: its name and its remarks.
 */
public class ProcedureInfo
{
	private final String name;
	private final String remarks;

	public ProcedureInfo(String name, String remarks)
	{
		this.name = name;
		this.remarks = remarks;
	}

	public String getName()
	{
		return name;
	}

	public String getRemarks()
	{
		return remarks;
	}
}
