package ZenteVan;

/**
 * The WHEN MATCHED THEN DELETE action of a MERGE statement (MergeStatement.setActions).
 */
public class MergeDeleteAction
{
	@Override
	public String toString()
	{
		return "DELETE";
	}
}
