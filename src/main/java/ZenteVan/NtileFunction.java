package ZenteVan;

import java.sql.Types;

/**
 * Implements the NTILE window function.
 */
public class NtileFunction extends BaseWindowFunction
{
  public NtileFunction(FunctionDescriptor function, ColumnMetadata2 resultType, Block valueBlock)
  {
    super(function, resultType, valueBlock);
  }

  @Override
  protected BucketHolder getArgument(ExecutionContext context, int position, boolean hasDefault)
  {
    return (context.size() <= position)? new BucketState(1L) : (BucketHolder)context.getValue(position);
  }

  @Override
  public void validateArguments(String name, ColumnSource2 arg1, ColumnSource2 arg2, ColumnSource2 arg3, boolean hasOrder) throws Exception
  {
    if(arg3 == null)
      checkArgumentCount(name);

    if(hasOrder)
      checkOrderBy(name);

    if(getContext().isWindowed())
      checkFrame(name);

    if(!(arg1 instanceof OuterScopeExpression) || !arg1.isOuterScope())
      throw ExceptionFactory.create(new ErrorInfo2(393217, "Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'"));
  }

  @Override
  protected NumericValue computeBuckets(BucketHolder buckets, NumericValue args) throws Exception
  {
    long count = 0;

    int type = args.getType();
    if(!(type == Types.INTEGER || type == Types.BIGINT))
      throw ExceptionFactory.create(new ErrorInfo2(393217, "Only constant integer value is allowed in the 'NTILE' argument."));

    count = (type == Types.INTEGER)?((Integer)args.getValue()).intValue() : ((Long)args.getValue()).longValue();
    if(count <= 0)
      throw ExceptionFactory.create(new ErrorInfo2(393217, "Function 'NTILE' takes only positive integer values"));

    FrameSpec spec = (FrameSpec)getContext();
    ((BucketState)buckets).setBuckets(count, spec.getStart(), spec.getEnd());

    return(buckets);
  }
}
