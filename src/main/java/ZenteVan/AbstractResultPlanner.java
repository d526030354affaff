/*
 * Resolves a root node through the subclass, makes a child context for it from the plan, fires the
 * onNodeCreated hook, then hands that context to the subclass's buildNode with forPlan set to
 * true. findTarget and isUsable give subclasses a shared way to filter function calls using the
 * resolver fixed at construction.
 */
package ZenteVan;

public abstract class AbstractResultPlanner {

  private ResultResolver2 resolver;  
  private QueryContext2 context;

  protected AbstractResultPlanner(QueryContext2 parentContext,ResultResolver2 resolver) {
    this.resolver=resolver;
    this.context=parentContext;
  }


  protected abstract RootNode resolveRoot(QueryContext2 context) throws Exception;
  protected abstract PlanNode buildNode(QueryPlan plan, QueryContext2 context, boolean forPlan) throws Exception;


  protected void onNodeCreated(QueryContext2 context,NodeEvent event) {
    
  }
  
  /**
   * Yields null unless node is a FunctionCall that the resolver maps, with false as its flag, to a
   * definition reporting isResolved.
   */
  protected FunctionDef findTarget(Expression2 node) throws Exception {
    if (!(node instanceof FunctionCall))
      return null;
    
    FunctionDef target=resolver.resolve((FunctionCall)node, false);
    if (target==null)
      return null;
    
    if (!target.isResolved()) {
      return null;
    }
    return target;
  }
  
  protected boolean isUsable(FunctionDef target) {
    if (target==null)
      return false;
    
    if (!target.isTargetable())
      return false;

    if (target instanceof ConstantTarget)
      return false;

    return true;
  }


  /**
   * A null root ends planning with a null result before any context is made or any hook fires.
   */
  public PlanNode plan(QueryPlan plan) throws Exception {
    RootNode rootNode=resolveRoot(context);
    if (rootNode==null)
      return null;
    
    QueryContext2 rootContext=plan.createContext(context,new QuerySource(rootNode),null,null);
        
    onNodeCreated(rootContext, plan.getEvent());
    return buildNode(plan,rootContext,true);
  }

}
