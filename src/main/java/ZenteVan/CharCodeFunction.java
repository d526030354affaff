/*
 * Returns the decimal char code of the first argument's first character as a string, or "0" when
 * absent or empty.
 */
package ZenteVan;

/**
 * 
 * Function - CharCode
 *
 */
public class CharCodeFunction extends BaseFormatter implements FormatterFunction {

	@Override
	public String evaluate(String[] args)  throws SqlException {
		
		if (args.length > 0 && args[0] != null && args[0].length() > 0) {			
			char chChar = args[0].charAt(0);
			return (int)chChar + "";
		} 
		
		return "0";
	
	}

}
