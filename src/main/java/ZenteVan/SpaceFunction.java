/*
 * Implements SPACE(n): a null argument gives null, otherwise the result is n spaces. For example,
 * SPACE(3) gives three spaces, and a zero or negative n gives an empty string.
 */
package ZenteVan;

public class SpaceFunction extends AbstractFunction
{
	public SpaceFunction() {
		super("SPACE", 12, 1, 1);
	}
	
	@Override
	public Object evaluate(final EvalContext evalContext, final Object[] array) throws Exception {
		this.checkArguments(array);
		if (this.isNull(array[0])) {
			return null;
		}
		final int a2 = SpaceFunction.converter.toInt(array[0], 0);
		String string = "";
		for (int i = a2; i > 0; --i) {
			string = string + ' ';
		}
		return string;
	}
}
