/*
 * Implements YEAR(x): null gives null, otherwise x is converted to a date-time and its year is
 * returned.
 */
package ZenteVan;

public class YearFunction extends AbstractFunction
{
	public YearFunction() {
		super("YEAR", 4, 1, 1);
	}
	
	@Override
	public Object evaluate(final EvalContext evalContext, final Object[] array) throws Exception {
		this.checkArguments(array);
		if (this.isNull(array[0])) {
			return null;
		}
		return YearFunction.converter.toDateTime(array[0], new DateTimeValue()).getYear();
	}
}
