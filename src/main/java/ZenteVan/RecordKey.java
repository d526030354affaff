package ZenteVan;

/**
 * What a lookup fetches items from: the script (table) it is made for and either the name of the
 * operation to run or the operation itself.
 */
public class RecordKey
{
	public final ExecutionContext5 context;
	public final String table;
	public final String operation;
	public final Command command;

	public RecordKey(ExecutionContext5 context, String table, String operation)
	{
		this.context = context;
		this.table = table;
		this.operation = operation;
		this.command = null;
	}

	public RecordKey(ExecutionContext5 context, String table, Command command)
	{
		this.context = context;
		this.table = table;
		this.operation = null;
		this.command = command;
	}

	@Override
	public String toString()
	{
		return (table == null ? "" : table + ":") + (operation != null ? operation : String.valueOf(command));
	}
}
