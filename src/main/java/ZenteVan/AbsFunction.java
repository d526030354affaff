package ZenteVan;

import java.math.BigDecimal;

public class AbsFunction extends BaseFormatter implements Formatter{

	@Override
	public String format(String strValue, String[] params) throws ApiException2 {		
		BigDecimal number = NumberUtil.parseDecimal(strValue,BigDecimal.ZERO);
		return NumberUtil.formatDecimal(number.abs());
	}
}
