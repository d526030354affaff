package ZenteVan;

/**
 * An operation being run, as kept on the script state's frame stack: gives the operation's
 * description.
 */
public interface OperationFrame
{
	public Operation getOperation();
}
