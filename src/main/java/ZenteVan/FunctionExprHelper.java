package ZenteVan;

class FunctionExprHelper extends ErrorFactory
{

	public static ErrorChainException createFunctionExpr(DriverError error)
	{
    ErrorChainException bqdf = new ErrorChainException(error);
    NodeBase errorBase = new NodeBase();
		return bqdf.setReason(errorBase);
	}

	public static boolean isFunctionExpr(ApiException2 e)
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
