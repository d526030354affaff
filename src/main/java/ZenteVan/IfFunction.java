/*
 * Returns the first parameter (default "true") when the value parses as a true boolean, and the
 * second (default "false") otherwise, including for empty, non-boolean or false input.
 */
package ZenteVan;

public class IfFunction extends BaseFormatter implements Formatter {
	@Override
	public String format(String value, String[] params) throws SqlException {
		String whenTrue = params != null && params.length > 0 ? params[0] : "true";
		String whenFalse = params != null && params.length > 1 ? params[1] : "false";
		if (!StringUtil.isEmpty(value)) {
			if (StringUtil.isBoolean(value)) {
				boolean result = StringUtil.parseBoolean(value);
				if (result) {
					return whenTrue;
				}
			}
		}

		return whenFalse;
	}
}
