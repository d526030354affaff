/*
 * Formats a number as text no wider than a given length. The length defaults to 10, a negative
 * length is rejected and 0 returns null. An optional decimal count is capped at 16. A minus sign
 * takes one of the characters, and an integer part that does not fit returns that many asterisks,
 * e.g. -123 with length 3 gives two.
 */
package ZenteVan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

public class FixedWidthNumberFunction
  extends AbstractFunction {
   
  public FixedWidthNumberFunction() {
    super("STR",Types.VARCHAR,1,3);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    checkArguments(args);
    double number=0.0;
    try {
      number=converter.toDouble(args[0],0.0);
    } catch (Exception e) {
      throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("You must provide a number to convert."), new Object[0]);
    }
    
    int length=10;
    int decimals=-1;
    if (args.length>1) {
      length=converter.toInt(args[1],0);
      if (length<0)
        throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("You must specify a positive number for the length."), new Object[0]);
    }
    if (length==0)
      return null;
    
    if (args.length>2) {
      decimals=converter.toInt(args[2],0);
      if (decimals<0)
        throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("You must provide a positive number for the decimal parameter."), new Object[0]);
      if (decimals>16)
        decimals=16;
    }
    
    String signChar="";
    if (number<0) {
      signChar="-";
      number=Math.abs(number);
      length--;
    }

    if (decimals>=0)
      number=roundToDecimals(decimals, number);
    long digits=truncateToLong(Math.floor(number));
    
    String result="";
    if (longToString(digits).length()>length) {
      while (length-->0)
        result+="*";
      return result;
    }
    
    // find the integral portion
    result=longToString(digits);
    
    // determine if room for decimal
    int decLength=length-result.length();    
    // The point plus at least one digit must fit; e.g. 3.75 with length 6 and 1 decimal rounds to
    // 3.8, leaving integer part 3 and 5 spare characters.
    if (decimals>0 && decLength>1) {
    
      // write remaining decimals
      decLength=decLength-1;
      result=result+".";
    
      // round the fraction to the requested decimals
      double fraction=roundToDecimals(decimals, number%1);
    
      // truncate the decimal portion
      int precision=Math.min(decLength, decimals);
      // Adding one keeps the fraction's leading zeros: 0.05 at precision 2 becomes 1.05, then 105,
      // and the leading 1 is cut off below to give 05.
      digits=new BigDecimal(Double.toString(fraction)).add(BigDecimal.ONE).movePointRight(precision).longValue();
    
      result=result+longToString(digits).substring(1);
    }      
    return signChar+result;
  }
  

  private static long truncateToLong(double d) {
    return new Double(d).longValue();
  }

  private static String longToString(long l) {
    return l+"";
  }

  /**
   * new BigDecimal(double) takes the exact binary value, so a decimal that the double stores just
   * below a half can round down.
   */
  private static double roundToDecimals(int decimals, double number) {
    return new BigDecimal(number).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
  }

}
