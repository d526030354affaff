/*
 * Implements POSITION with a two-argument check, returning null if either argument is null.
 */
package ZenteVan;

public class PositionFunction extends AbstractFunction {

	public PositionFunction() {
		super("POSITION", 4, 2, 2);
	}

	@Override
	public Object evaluate(EvalContext ec, Object[] args) throws Exception {
		checkArguments(args);
				
		//return null if either value is null
		if (isNull(args[0]) || isNull(args[1]))
			return null;

		String string1 = converter.asString(args[1], (String) null);
		String string2 = converter.asString(args[0], (String) null);
		// Passes the second argument, then the first, to TextSearch.indexOf from offset 0, and
		// adds one to the result.
		return (TextSearch.indexOf(ec.getSettings(), string1, string2, 0) + 1);
	}

}
