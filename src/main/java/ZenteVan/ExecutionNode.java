/*
 * Turns a result node into a linked chain of plan steps, one per connection handle in the context,
 * then configures and runs that chain. Visiting a result node goes through executeWith and execute
 * to buildChain, which creates the first step with no join and each later step with the join type
 * of the previous handle's table, linking them with setNext. Only the root step gets the row
 * limit, offset and event handlers, and the built chain is kept in result for getResult. Tree
 * nodes produce no step.
 */
package ZenteVan;

import java.util.List;

public class ExecutionNode extends NodeVisitor
{
  private PlanContext ctx;
  private PlanStep result;
  private QueryPlan factory;

  public PlanStep getResult()
  {
    return result;
  }

  ExecutionNode(Block visitor, QueryPlan factory, PlanContext ctx)
  {
    super(visitor);
    this.factory = factory;
    this.ctx = ctx;
  }

  private PlanStep execute(ResultNode<Block> node) throws Exception
  {
    try
    {
      result = buildChain(node);
      result.run(ctx, 0, null);
      return result;
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  private void configureResult(PlanStep node, ResultNode<Block> root)
      throws Exception
  {
    // Single-row mode caps the root at one row whatever the query's limit; otherwise limit and
    // offset come from the node's table, which must be a SelectFilter.
    int maxRows = SqlModeUtil.isSingleRow(ctx.getQuery().getMode()) ? 1 : getLimit(root);
    int firstRow = getOffset(root);

    NodeEvent evt = ctx.getQuery().getEvent();
    node.configure(maxRows, firstRow, evt.getPrimary(), evt.getSecondary());
  }

  protected PlanStep buildChain(ResultNode<Block> node) throws Exception
  {
    List dcmList = ctx.getHandles(0);

    // The handle list at index 0 must hold at least one handle, or get(0) throws.
    ConnectionHandle2 first = (ConnectionHandle2) dcmList.get(0);
    TableRef table = first.getTable();

    PlanStep root = createNode(node.getTable(), node.getPayload(), first,
        JoinType.NONE);
    PlanStep parent = root;

    for (int i = 1; i < dcmList.size(); i++)
    {
      // The join for this handle comes from the previous handle's table: with handles h0, h1, h2,
      // step 1 uses h0's join type and step 2 uses h1's.
      JoinType joinOperation = table.getJoinType();
      ConnectionHandle2 dcm = (ConnectionHandle2) dcmList.get(i);
      PlanStep child = createNode(node.getTable(), node.getPayload(), dcm,
          joinOperation);
      parent.setNext(child);
      parent = child;
      table = dcm.getTable();
    }
    configureResult(root, node);

    return root;
  }

  protected int getLimit(ResultNode<Block> node)
  {
    return ((SelectFilter) node.getTable()).getLimit();
  }

  protected int getOffset(ResultNode<Block> node)
  {
    return ((SelectFilter) node.getTable()).getOffset();
  }

  private PlanStep createNode(Command2 fromTerm, Block visitor,
      ConnectionHandle2 dcm, JoinType joinOperation) throws Exception
  {
    return factory.createStep(fromTerm, visitor, dcm, joinOperation);
  }

  protected PlanStep executeWith(ResultNode<Block> node, Block visitor)
      throws Exception
  {
    return execute(node);
  }

  protected PlanStep visitNode(TreeNode<Block> node, Block visitor)
      throws Exception
  {
    return null;
  }

  protected void visit(Block visitor)
  {

  }

  @Override
  protected void prepare(Object arg)
  {
    visit((Block) arg);
  }

  @Override
  protected Object visitResultNode(ResultNode node, Object arg) throws Exception
  {
    return executeWith(node, (Block) arg);
  }

  @Override
  protected Object visitTreeNode(TreeNode node, Object arg) throws Exception
  {
    return visitNode(node, (Block) arg);
  }
}
