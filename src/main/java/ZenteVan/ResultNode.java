/*
 * A tree node holding a payload, a Command2 and an ordered child list. execute first registers, at
 * this node's depth in the PlanCache, the root handle of its table. It then walks the subtree
 * post-order, so each ResultNode child is visited before its parent, and finally marks the cache
 * complete. acceptVisitor likewise visits the children before the node itself.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;

public abstract class ResultNode<P> extends TreeNodeBase<P> {
  private List<TreeNode<P>> children = new ArrayList<TreeNode<P>>();
  private Command2 table;
  private P payload;

  protected ResultNode(P payload, Command2 table, TreeNode<P> parent) {
    super(parent);
    this.table = table;
    this.payload = payload;
  }

  private ConnectionHandle2 getRootNode() {
    return getRootOf(getTable());
  }

  P getPayload() {
    return payload;
  }

  public List<TreeNode<P>> getChildren() {
    return children;
  }

  public Command2 getTable() {
    return table;
  }

  /**
   * Depth is the number of ancestors, so a root node gives 0.
   */
  protected int countAncestors() {
    int count = 0;
    TreeNode current = getParent();
    while (current != null) {
      current = current.getParent();
      count++;
    }
    return count;
  }

  /**
   * Exceptions from clearList are swallowed, so an override of clearList cannot make clearChildren
   * fail.
   */
  protected void clearChildren() {
    try {
      clearList(children);
    } catch (Exception ex) {
      /* ignore */
    }
  }

  protected void clearList(List<TreeNode<P>> list) {
    list.clear();
  }

  @Override
  protected <R> void acceptVisitor(NodeVisitor<R, P> visitor)
      throws Exception {
    for (TreeNode<P> child : getChildren()) {
      child.accept(visitor);
    }
    visitor.visitNode(this, getPayload());
  }

  public void execute(PlanCache cache) throws Exception {
    prepare(cache);
    runChildren(0, cache);
    cache.setComplete(true);
  }

  public void prepare(PlanCache cache) throws Exception {
    ArrayList<ConnectionHandle2> involved = buildNodeList(cache, getTable());
    int level = countAncestors();
    cache.addLevel(level, involved);
  }

  /**
   * Only ResultNode children are recursed into, and other TreeNode children are skipped. depth is
   * 0 for the node execute ran on and grows by 1 per level.
   */
  private void runChildren(int depth, PlanCache cache)
      throws Exception {
    for (TreeNode<P> child : getChildren()) {
      if (child instanceof ResultNode<?>) {
        ResultNode<?> node = (ResultNode<?>) child;
        node.runChildren(depth + 1, cache);
      }
    }
    visit(depth, cache);
  }

  /**
   * The list holds the root handle of getTable(), or is empty when that handle is null.
   */
  protected ArrayList<ConnectionHandle2> buildNodeList(PlanCache cache, Command2 table)
      throws Exception {
    ArrayList<ConnectionHandle2> ret = new ArrayList<ConnectionHandle2>();
    ConnectionHandle2 root = getRootNode();
    if (root != null) {
      ret.add(root);
    }
    return ret;
  }

  protected abstract void visit(int depth, PlanCache cache)
      throws Exception;

  protected ConnectionHandle2 getRootOf(Command2 table) {
    return table.getTable();
  }
}
