/*
 * XML_ESCAPE takes exactly one argument. It returns null for a null argument and the
 * StringUtil.xmlEscape result for a String, and raises an error for any other type.
 */
package ZenteVan;

import java.sql.Types;

public class XmlEscapeFunction extends AbstractFunction {
	public XmlEscapeFunction() {
		super("XML_ESCAPE", Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext evalctx, Object[] expr) throws Exception {
		checkArguments(expr);

		if (isNull(expr[0])) {
			return null;
		} else if (expr[0] instanceof String) {
			return StringUtil.xmlEscape((String) expr[0]);
		} else {
			throw SqlErrors.create("Function", SqlErrors.translate("The parameter is not a valid value."), new Object[0]);
		}
	}
}
