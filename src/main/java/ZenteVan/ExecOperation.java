package ZenteVan;

/**
 * Runs the operation named by the input's Operation value with the same input, and gives its
 * items as its own.
 */
public class ExecOperation implements Command
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(ExecutionContext4 context) throws SqlException
	{
		String operation = context.getText("Operation");
		if (StringUtil.isNullOrEmpty(operation))
		{
			throw new SqlException("rsb:call", "The operation must be specified.");
		}
		for (InsertedRow row : context.lookupAll(operation, context.getCurrentValue()))
		{
			context.getStoredValue().copyFrom(row);
			context.flush();
		}
	}
}
