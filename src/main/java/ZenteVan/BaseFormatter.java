package ZenteVan;

/**
 * Base of the script engine's own formatters: each is known to templates by its name (see
 * FunctionEvaluator) and made anew for each use.
 */
public abstract class BaseFormatter
{
	@Override
	public String toString()
	{
		return StringUtil.className(this);
	}
}
