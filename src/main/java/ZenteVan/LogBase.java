package ZenteVan;

/**
 * Base of the script's built-in items (such as _log and _about) whose attributes are computed
 * rather than stored: they override getValue, setValue and getKeys.
 */
public abstract class LogBase extends LogTarget
{
	/** The item to use for an attribute-name pattern (e.g. when enumerating the item). */
	public abstract LogTarget withPattern(String pattern, boolean flag);
}
