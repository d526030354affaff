package ZenteVan;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FixedWidthNumberFunction
  extends AbstractFunction {
   
  public FixedWidthNumberFunction() {
    super("STR",12,1,3);
  }
  
  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    checkArguments(args);
    double n=0.0;
    try {
      n=converter.toDouble(args[0],0.0);
    } catch (Exception e) {
      throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("You must provide a number to convert."), new Object[0]);
    }
    
    int length=10;
    int decimal=-1;
    if (args.length>1) {
      length=converter.toInt(args[1],0);
      if (length<0)
        throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("You must specify a positive number for the length."), new Object[0]);
    }
    if (length==0)
      return null;
    
    if (args.length>2) {
      decimal=converter.toInt(args[2],0);
      if (decimal<0)
        throw ErrorMessages2.formatWithType("Function", ErrorMessages2.format("You must provide a positive number for the decimal parameter."), new Object[0]);
      if (decimal>16)
        decimal=16;
    }
    
    String signChar="";
    if (n<0) {
      signChar="-";
      n=Math.abs(n);
      length--;
    }

    if (decimal>=0)
      n=roundToDecimals(decimal, n);
    long nl=truncateToLong(Math.floor(n));
    
    String s="";
    if (longToString(nl).length()>length) {
      while (length-->0)
        s+="*";
      return s;
    }
    
    // find the integral portion
    s=longToString(nl);
    
    // determine if room for decimal
    int decLength=length-s.length();    
    if (decimal>0 && decLength>1) {
    
      // write remaining decimals
      decLength=decLength-1;
      s=s+".";
    
      // round the fraction to the requested decimals
      double mantStr=roundToDecimals(decimal, n%1);
    
      // truncate the decimal portion
      int precision=Math.min(decLength, decimal);
      nl=new BigDecimal(Double.toString(mantStr)).add(BigDecimal.ONE).movePointRight(precision).longValue();
    
      s=s+longToString(nl).substring(1);
    }      
    return signChar+s;
  }
  

  private static long truncateToLong(double d) {
    return new Double(d).longValue();
  }

  private static String longToString(long l) {
    return l+"";
  }

  private static double roundToDecimals(int n, double number) {
    return new BigDecimal(number).setScale(n, RoundingMode.HALF_UP).doubleValue();
  }

}
