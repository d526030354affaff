package ZenteVan;

public class UnicodeFunction extends AbstractFunction
{
  public UnicodeFunction()
  {
    super("UNICODE", 4, 1, 1);
  }
  
  @Override public Object evaluate(EvalContext env, Object[] args) throws Exception
  {
    checkArguments(args);
    if (isNull(args[0]))
      return 0;

    String ret = converter.asString(args[0], (String) null);
    if (ret.isEmpty())
      return 0;
    return (int)ret.charAt(0);    
  }

}
