/*
 * Parses the input as a decimal, with zero given as the parse default, and returns its absolute
 * value as text.
 */
package ZenteVan;

import java.math.BigDecimal;

public class AbsFunction extends BaseFormatter implements Formatter{

	@Override
	public String format(String strValue, String[] params) throws SqlException {		
		BigDecimal number = StringUtil.parseDecimal(strValue,BigDecimal.ZERO);
		return StringUtil.formatDecimal(number.abs());
	}
}
