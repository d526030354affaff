/*
 * Tests whether one string begins with another, returning Integer 1 or 0, with case handling taken
 * from the evaluation context.
 */
package ZenteVan;

/**
 * STARTSWITH(sValue, sStart) returns 1 if the first parameter starts with the second parameter; 0 otherwise.
 */
public class StartsWithFunction extends AbstractFunction
{
	public StartsWithFunction()
	{
		super("STARTSWITH", 4, 2, 2);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		checkArguments(args);

		if ((!isNull(args[0])) && (!isNull(args[1])))
		{
			String text = converter.asString(args[0], "");
			String prefix = converter.asString(args[1], "");

			if (context.isCaseSensitive())
			{
				if (text.startsWith(prefix)) {
					return Integer.valueOf(1);
				}
				return Integer.valueOf(0);
			}

			// Case-insensitive matching tries both the lowercased and the uppercased forms and
			// accepts either; e.g. Hello with prefix he matches through hello.
			boolean lowerMatch = text.toLowerCase().startsWith(prefix.toLowerCase());
			boolean upperMatch = text.toUpperCase().startsWith(prefix.toUpperCase());

			if ((lowerMatch) || (upperMatch)) {
				return Integer.valueOf(1);
			}
			return Integer.valueOf(0);
		}

		// A null in either argument yields 0, not null.
		return Integer.valueOf(0);
	}
}
