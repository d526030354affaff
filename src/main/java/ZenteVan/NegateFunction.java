/*
 * Negates a single numeric argument, returning null for a null argument and throwing for any type
 * not handled below.
 */
package ZenteVan;

import java.math.BigDecimal;

/**
 * Negate returns a negated value.
 */
public class NegateFunction extends AbstractFunction
{
	public NegateFunction()
	{
		super("NEGATE", -99, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception
	{
		checkArguments(args);

		if (isNull(args[0])) {
			return null;
		}
		// Java promotes short arithmetic to int, so a Short comes back as an Integer; for example
		// Short -32768 yields Integer 32768, which fits.
		if ((args[0] instanceof Short)) {
			return Integer.valueOf(0 - ((Short)args[0]).shortValue());
		}
		if ((args[0] instanceof Integer)) {
			return Integer.valueOf(0 - ((Integer)args[0]).intValue());
		}
		if ((args[0] instanceof Long)) {
			return Long.valueOf(0L - ((Long)args[0]).longValue());
		}
		if ((args[0] instanceof Double)) {
			return Double.valueOf(0.0D - ((Double)args[0]).doubleValue());
		}
		if ((args[0] instanceof Float)) {
			return Float.valueOf(0.0F - ((Float)args[0]).floatValue());
		}
		if ((args[0] instanceof BigDecimal))
		{
			BigDecimal value = (BigDecimal)args[0];

			// Subtracting from zero keeps the value's scale, so 1.50 becomes -1.50.
			return new BigDecimal("0").subtract(value);
		}

		throw ErrorMessages2.formatWithType("Function",
				ErrorMessages2.format("Invalid dataTypes for Function NEGATE."), new Object[0]);
	}
}
