/*
 * Builds ErrorChainExceptions tagged with a NodeBase reason and recognizes them later.
 * isFunctionExpr returns true for such a tagged exception or for any ApiError, and false
 * otherwise.
 */
package ZenteVan;

class FunctionExprHelper extends ExceptionFactory
{

	public static ErrorChainException createFunctionExpr(ErrorInfo2 error)
	{
    ErrorChainException bqdf = new ErrorChainException(error);
    NodeBase errorBase = new NodeBase();
		return bqdf.setReason(errorBase);
	}

	public static boolean isFunctionExpr(SqlException e)
	{
    if(e instanceof ErrorChainException)
    {
      ErrorChainException bqdf = (ErrorChainException)e;
      Object base = bqdf.getReason();
      if(base instanceof NodeBase)
        return true;
    }
    else if(e instanceof ApiError)
      return true;

		return false;
	}
}
