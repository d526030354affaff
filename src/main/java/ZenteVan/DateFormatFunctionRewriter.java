/*
 * Rewrites a two-argument STR_TO_DATE call as DATE_FORMAT with the same arguments, keeping any
 * qualifier.
 */
package ZenteVan;

final class DateFormatFunctionRewriter implements FunctionRewriter
{
  @Override
  public BaseExpression resolve(BaseExpression expression) throws Exception
  {
    FunctionCall function = (FunctionCall)expression;
    if( function.getQualifier() != null )
    {
      return new FunctionCall("DATE_FORMAT", function.getQualifier(), function.getArguments());
    }
    else
    {
      return new FunctionCall("DATE_FORMAT", function.getArguments());
    }
  }

  @Override
  public boolean isResolvable(BaseExpression expression)
  {
    if( !(expression instanceof FunctionCall) )
    {
      return false;
    }
    FunctionCall function = (FunctionCall)expression;
    return StringUtil.equalsIgnoreCase("STR_TO_DATE", function.getName()) && 2 == function.getArguments().size();
  }
}
