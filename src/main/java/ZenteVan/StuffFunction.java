package ZenteVan;

/**
 * STUFF(character_expression1, start, length, character_expression2)<br>
 * inserts character_expression2 at start, replacing a corresponding number of characters indicated by length.
 */
public class StuffFunction extends AbstractFunction {

	public StuffFunction() {
		super("STUFF", 12, 4, 4);
	}

	@Override
	public Object evaluate(EvalContext session, Object[] args) throws Exception {
		checkArguments(args);

		if (isNull(args[0])) {
			return null;
		}

		String string1 = converter.asString(args[0], null); // character_expression1
		String string2 = converter.asString(args[3], null); // character_expression2
		int start; // start

		try {
			start = converter.asInt(args[1], 0);
			--start; // The position is one-based
		} catch (Exception err) {
			throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("You must specify an integer for the start position."),
					new Object[0]);
		}

		int length; // length

		try {
			length = converter.asInt(args[2], 0);
		} catch (Exception err) {
			throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("You must specify an integer for the length."),
					new Object[0]);
		}

		// Start is now zero-based. A start past the end or a negative length gives null.
		// STUFF('abcdef', 2, 3, 'X') uses start 1 and returns "aXef".
		if (start < 0 || start >= string1.length() || length < 0) {
			return null;
		}

		// A length reaching past the end is clamped, so the whole tail after start is replaced.
		return string1.substring(0, start) + string2 + string1.substring(Math.min(string1.length(), start + length));
	}
}
