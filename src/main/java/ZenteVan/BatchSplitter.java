/*
 * Cuts a query's expressions into consecutive batches of batchSize, which readClause must set
 * before split runs, and names each batch with indexName of its first expression's position.
 */
package ZenteVan;

import java.util.List;

/**
 * Splits the expressions of a query into batches of the configured size.
 */
class BatchSplitter extends SplitPlanner
{
  private int batchSize;

  public BatchSplitter(QueryContext2 ctx, ResultResolver2 factory,
      SqlQueryPlanner planner)
  {
    super(ctx, factory, planner);
  }

  @Override
  protected void readClause(IndexedTerm clause)
  {
    this.batchSize = clause.getIndex();
  }

  @Override
  protected void split(SelectFilter query,
      List<ExpressionList<BaseExpression>> results, List<String> indexes) throws Exception
  {
    ExpressionList<BaseExpression> term = query.getExpressions();
    ExpressionList<BaseExpression> set = new ExpressionList<BaseExpression>();
    results.add(set);
    indexes.add(indexName(0));

    for (int i = 0; i < term.size(); i++)
    {
      set.add((BaseExpression) term.get(i));
      // Stopping at the last expression keeps an exact multiple from opening an empty batch: four
      // expressions at size 2 give batches named from 0 and 2 only.
      if (i + 1 == term.size())
        break;
      if (set.size() == batchSize)
      {
        set = new ExpressionList<BaseExpression>();        
        results.add(set);
        indexes.add(indexName(i+1));
      }
    }

  }
}
