package ZenteVan;

public class BulkQueryUtil
{
  public static boolean canBatch(QuerySource source, ConnectionSettings2 settings, int options) throws Exception
  {
    boolean noBatch = settings.isBatchDisabled();
    boolean looseChecking = settings.getBoolean("AllowNonKeyColumnInWhereClause", settings.getBoolean(ConnectionSetting.AllowUpdatesWithoutKey, false));
    boolean  advancedCheck =  settings.getBoolean(ConnectionSetting.AllowAdvancedBatch, false);

    if(noBatch || looseChecking)
      return(true);

    if(advancedCheck && BulkQueryUtil.executeAndCheckComplete(source, settings, options))
      return(true);

    try
    {
      if(source != null)
      {
        Command2 dml = source.getNode();

        if(dml != null && (StatementType.UPDATE == source.getStatementType() || StatementType.DELETE == source.getStatementType()))
        {
          ConnectionHandle2 c = dml.getConnection();
          ColumnList2 columns = settings.getColumns(c.getCatalogName(), c.getSchemaName(), c.getTableName(), true);
          checkPrimaryKeyFilter(dml.getFilter(), columns);
        }
      }
    }
    catch(Exception e)
    {
      if(!advancedCheck)
        throw ErrorBuilder.build(ErrorCategory.BULK, e, "The query cannot be executed: {0} is not supported.", (source != null)? source.getText() : null);
      else
        return(false);
    }

    return(true);
  }

  private static boolean executeAndCheckComplete(QuerySource source, ConnectionSettings2 settings, int options) throws Exception
  {
    LogSink2 sink = new LogSink2(source, 1, null,  StringUtil.convertFlag(options));
    ExecutionResult returnMsg = settings.getExecutor().execute(sink);

    return (returnMsg != null) && (returnMsg.getState() == ExecutionState.Complete);
  }

  public static int getNullBehaviorFlags(ConnectionSettings2 settings, int style)
  {
    int flags = 0;
    String emptyRule = null;
    String nullRule = null;

    if(1 == style)
    {
      emptyRule = settings.getEmptyBehaviors().getInsert();
      nullRule = settings.getNullBehaviors().getInsert();
    }
    else if(2 == style)
    {
      emptyRule = settings.getEmptyBehaviors().getUpdate();
      nullRule = settings.getNullBehaviors().getUpdate();
    }

    if(!StringUtil.isEmpty(emptyRule))
    {
      if(emptyRule.equals("IGNOREININSERT"))
        flags |= 4;
      else if(emptyRule.equals("INSERTASEMPTY"))
        flags |= 1;
    }

    if(!StringUtil.isEmpty(nullRule))
    {
      if(nullRule.equals("IGNOREININSERT"))
        flags |= 8;
      else if(nullRule.equals("INSERTASNULL"))
        flags |= 2;
    }

    if(!StringUtil.isEmpty(emptyRule))
    {
      if(emptyRule.equals("IGNOREINUPDATE"))
        flags |= 4;
      else if(emptyRule.equals("UPDATETOEMPTY"))
        flags |= 1;
    }

    if(!StringUtil.isEmpty(nullRule))
    {
      if(nullRule.equals("IGNOREINUPDATE"))
        flags |= 8;
      else if(nullRule.equals("UPDATETONULL"))
        flags |= 2;
    }
    return(flags);
  }

  public static Object applyNullBehavior(Object value, int flags)
  {
    if(value ==  null)
    {
      if ((flags & 4) > 0)
        value = null;
      else
      {
        value = NullMarker.VALUE;
        if ((flags & 1) > 0)
          value = "";
      }
    }
    else if("".equals(value))
    {
      if ((flags & 8) > 0)
        value = null;
      else if ((flags & 2) > 0)
          value = null;
    }

    return(value);
  }

  ///////////////////////////////////////////
  // Make sure compare part of each AND
  ///////////////////////////////////////////
  private static void checkPrimaryKeyFilter(Expression expression, ColumnList2 columns) throws Exception
  {
    if (expression instanceof Comparison)
    {
       boolean isKey = false, hasEq = false, isFilter = false;
       String col = "";

       Comparison compare = (Comparison)expression;

       if(compare.getOperator() == FilterOperator.EQUAL)
          hasEq = true;

       if(compare.getLeftOperand() instanceof ColumnExpression)
       {
          col = ((ColumnExpression)compare.getLeftOperand()).getName();

          if(compare.getRightOperand() instanceof Literal)
            isFilter = true;
       }
       else if(compare.getRightOperand() instanceof ColumnExpression)
       {
          col = ((ColumnExpression)compare.getRightOperand()).getName();

          if(compare.getLeftOperand() instanceof Literal)
            isFilter = true;
       }

       if(columns != null && columns.containsColumn(col))
       {
         if(columns.isWritableByName(col))
           isKey = true;
         else
         {
           if(StringUtil.toBoolean(columns.getAttributeByName(col, ColumnAttribute.PRIMARY_KEY), false))
            isKey = true;
         }
       }

       if (!isKey || !hasEq || !isFilter)
           throw ErrorBuilder.build(ErrorCategory.BULK,"Unable to execute the batch query. The filter must only compare primary keys with an '='. The column [{0}] is either not a primary key or not compared with an '='.", col);
    }
    else if (expression instanceof OrCondition)
    {
      OrCondition oc = (OrCondition) expression;
      if (oc.getOperator() == LogicalOperator.And)
      {
           if (oc.getLeftOperand() instanceof Expression)
               checkPrimaryKeyFilter((Expression)oc.getLeftOperand(), columns);
           if (oc.getRightOperand() instanceof Expression)
               checkPrimaryKeyFilter((Expression)oc.getRightOperand(), columns);
      }
      else
        throw ErrorBuilder.build(ErrorCategory.BULK,"Unable to execute the batch query. The filter must only compare primary keys with an '='. The column [{0}] is either not a primary key or not compared with an '='.", "");
    }
    else
      throw ErrorBuilder.build(ErrorCategory.BULK,"Unable to execute the batch query. The filter must only compare primary keys with an '='. The column [{0}] is either not a primary key or not compared with an '='.", "");
  }
}
