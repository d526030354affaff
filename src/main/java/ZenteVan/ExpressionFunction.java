package ZenteVan;

import java.sql.Types;
import java.util.List;

/**
 * Function expression whose result type is derived from its operands.
 *
 */
public final class ExpressionFunction extends ColumnFunctionExpression
{
  public ExpressionFunction(FunctionCall node, List<QueryEvaluator> operands)
  {
    super(node, "EXPR", operands);
  }

  /** Computes the type of the column expression. */
  @Override
  public ResultType compile(ConnectionContext2 context) throws Exception
  {
    if(cachedResult == null)
    {
      TableMetadataSource source = context.getConfig();
      Integer columnSize = null, precision = null, scale = null;
      int columnType = -99;

      ColumnMetadata2 metadata = context.openReader(column);
      if(metadata != null)
      {
        columnType = metadata.getColumnSize();
        columnSize = metadata.getRadix();
        precision = metadata.getNullable();
        scale = metadata.getCharOctetLength();
      }
      else
      {
        int argCount = argCount();

        if(argCount == 3)
        {
          String operator = (String)argAt(0).evaluate(context, null);

          if(BinaryOperator.fromSymbol(operator) == BinaryOperator.CONCAT)
            columnType = Types.VARCHAR;
          else
          {
            ResultType left = argAt(1).compile(context);
            ResultType right = argAt(2).compile(context);
            columnType = TypePrecedence.ranksBelow(left.sqlType, right.sqlType) ? right.sqlType : left.sqlType;

            boolean isNumericType = SqlTypes.isNumeric(columnType);
            isNumericType |= SqlTypes.isNumeric(columnType);

            if(isNumericType)
            {
              boolean leftNumber = SqlTypes.isNumeric(left.sqlType);
              leftNumber |= SqlTypes.isNumeric(left.sqlType);

              boolean rightNumber = SqlTypes.isNumeric(right.sqlType);
              rightNumber |= SqlTypes.isNumeric(right.sqlType);

              if(leftNumber && rightNumber)
              {
                precision = (left.precision > right.precision)? left.precision : right.precision;
                scale = (left.scale > right.scale)? left.scale : right.scale;
              }
              else if(leftNumber)
              {
                precision = left.precision;
                scale = left.scale;
              }
              else
              {
                precision = right.precision;
                scale = right.scale;
              }

              if(source instanceof ConnectionSettings2)
              {
                ConnectionSettings2 settings = (ConnectionSettings2)source;
                TypeLimits limits = settings.getTypeLimits();
                int maxPrecision = limits.getMaxPrecision(columnType);
                int maxScale = limits.getMaxScale(columnType);
                precision = (precision.intValue() < maxPrecision)? precision.intValue() : maxPrecision;
                scale = (scale.intValue() < maxScale)? scale.intValue() : maxScale;
              }
            }
          }
        }
        else if(argCount == 1)
          columnType = argAt(0).compile(context).sqlType;
      }

      if(source instanceof ConnectionSettings2)
      {
        ConnectionSettings2 settings = (ConnectionSettings2)source;
        cachedResult = settings.getTypeLimits().createResultType(columnType, columnSize, precision, scale);
      }
      else
      {
        int[] sizing = TypeLimits.defaultsFor(context.getConfig(), columnType, null, null, null, false);
        cachedResult = new ResultType(columnType, sizing[0], sizing[1], sizing[2]);
      }
    }

    return(cachedResult);
  }

  /** Evaluates the current expression. */
  @Override
  public Object evaluate(ConnectionContext2 context, RowCursor cursor) throws Exception
  {
    Object result = super.evaluate(context, cursor);

    ResultType computed = compile(context);
    result = context.getMetadata().formatValue(result, computed.sqlType, computed.scale, null);

    return(result);
  }

  /** Cached return type. */
  private ResultType cachedResult;
}
