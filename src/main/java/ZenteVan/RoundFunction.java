package ZenteVan;

public class RoundFunction extends AbstractFunction {

  public RoundFunction() {
    super("ROUND", 8, 1, 3);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception {
    checkArguments(args);

    if (isNull(args[0])) {
      return null;
    }

    String str = converter.asString(args[0], (String) null);

    int numdigits = 0;
    
    int to = str.indexOf('.');
    
    if (to > -1) {
      numdigits = str.substring(to + 1).length();
    }

    double v = converter.asDouble(args[0], 0.0D);

    int i = 0;
    
    if (args.length > 1) {
      i = converter.asInt(args[1], 0);
    }

    boolean truncateMode = false;

    if (args.length > 2 && converter.asInt(args[2], 0) != 0) {
      truncateMode = true;
    }

   // first round the value to the number of decimals it was written with
   double d1 = roundToPrecision(numdigits, v);

    double d2 = truncateMode ? truncateToDigits(i, d1) : roundToPrecision(i, d1);

    return Double.valueOf(d2);
  }

  private double roundToPrecision(int numdigits, double d) throws Exception {

    double result;
    double d1;

    if (numdigits == 0) {
      result = roundHalfUp(d);

    } else if (numdigits > 0) {
      d1 = Math.pow(10.0D, numdigits);

      result = roundHalfUp(d * d1) / d1;

    } else {
      d1 = Math.pow(10.0D, numdigits);
      d *= d1;

      if (d < 1.0D && d >= 0.5D) {
        throw ErrorMessages2.formatWithType("Function", 
                                                ErrorMessages2.format("Precision parameter is not valid."), 
                                                new Object[0]);
      }

      result = roundHalfUp(d) / d1;
    } 

    return result;
  }

  private double roundHalfUp(double d) {
    return ((d < 0.0D) ? -1 : 1) * Math.floor(Math.abs(d) + 0.5D);
  }

  private double truncateToDigits(int numdigits, double d) {

    int sign = (d < 0.0D) ? -1 : 1;

    d = Math.abs(d);

    double result;

    if (numdigits == 0) {
      result = sign * Math.floor(d);

    } else if (numdigits > 0) {

      double tenPow = Math.pow(10.0D, numdigits);

      result = sign * Math.floor(d * tenPow) / tenPow;

    } 
    else {

      double tenPow = Math.pow(10.0D, Math.abs(numdigits));

      result = sign * Math.floor(d / tenPow) * tenPow;
    } 

    return result;
  }
}
