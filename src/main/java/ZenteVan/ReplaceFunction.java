/*
 * REPLACE(text, search, replacement) replaces every occurrence of search in text.
 */
package ZenteVan;

import java.sql.Types;

public class ReplaceFunction extends AbstractFunction {
    public ReplaceFunction() {
        super("REPLACE", Types.VARCHAR, 3, 3);
    }

    @Override
    public Object evaluate(EvalContext ec, Object[] args) throws Exception {
		checkArguments(args);
        String originalValue;
        // Any NULL argument yields NULL, and empty text also yields NULL. An empty search returns
        // the text unchanged, where String.replace with "" would insert the replacement between
        // every character: REPLACE('abc', '', '-') gives 'abc'.
        if (isNull(args[0])) return null;
        if (isNull(args[1])) return null;
        if (isNull(args[2])) return null;
              
        originalValue = converter.asString(args[0], (String) null);
		if (StringUtil.isNullOrEmpty(originalValue))
            return null;
		String textToReplace = converter.asString(args[1], (String) null);
		if (StringUtil.isNullOrEmpty(textToReplace))
            return originalValue;
        return originalValue.replace(textToReplace, converter.asString(args[2], (String) null));
    }

}
