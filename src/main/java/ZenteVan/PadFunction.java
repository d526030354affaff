/*
 * Pads text on both sides to the length in params[0], filling with the first character of
 * params[1] or a space; text already that long comes back unchanged.
 */
package ZenteVan;

public class PadFunction extends BaseFormatter implements Formatter{

	@Override
	public String format(String strValue, String[] params) throws SqlException {
		if(params.length<1){
			throw new SqlException(StringUtil.className(this),"You must set one parameter.");
		}
		char sign = ' ';
		if(params.length>1){
			sign = params[1].charAt(0);
		}

		long targetLength = StringUtil.parseInt(params[0],0);

		if(strValue.length()<targetLength){
			String firstSign = "";
			long left = targetLength-strValue.length();
			for(int i=0;i<left/2;i++){
				firstSign+=sign;
			}
			// An odd gap puts the extra fill on the left: "ab" padded to 5 with '-' gives "--ab-".
			String secondSign = "" + ((left-(left/2)==left/2) ? "":""+sign);
			strValue = firstSign+secondSign+strValue+firstSign;
		}


		return strValue;
	}

}
