/*
 * Base visitor that turns parsed token streams and expression nodes into rendered text,
 * expressions, table handles and select queries, where every hook is a default meant to be
 * overridden by a subclass. Most defaults return null, so a caller has to read null as "not
 * handled here" unless a subclass supplies an override. The few non-null defaults pass their input
 * through: rewriteExpression returns its expression, renderWithTable returns its left handle,
 * renderOperatorWithContext falls back to renderOperator, and getDefaultFlags gives
 * VisitFlags.DEFAULT. No state is held, so the hooks can be called in any order.
 */
package ZenteVan;

public abstract class AbstractExpressionVisitor {
  public Command2 renderNode(TokenStream node)
      throws Exception {
    return null;
  }

  public Expression2 expressionFor(TokenStream node)
      throws Exception {
    return null;
  }

  /**
   * Identity default: without an override the expression comes back unchanged rather than null, so
   * callers can chain rewrites without a null check.
   */
  public Expression2 rewriteExpression(Expression2 expr, TokenStream eval) throws Exception {
    return expr;
  }

  public Expression2 rewriteWithContext(TokenStream node, Expression2 parent)
      throws Exception {
    return null;
  }

  public String renderType(Command2 kind)
      throws Exception {
    return null;
  }

  public String renderExpression(Expression2 expression)
      throws Exception {
    return null;
  }

  public String renderName(TokenStream node)
      throws Exception {
    return null;
  }

  public String renderTable(ConnectionHandle2 dtn)
      throws Exception {
    return null;
  }

  public String renderHeader(HeaderNode node)
      throws Exception {
    return null;
  }

  public String renderClause(BaseExpression node)
      throws Exception {
    return null;
  }

  public String renderTableAlias(ConnectionHandle2 dtn)
      throws Exception {
    return null;
  }

  public String renderOperator(Operator node)
      throws Exception {
    return null;
  }

  /**
   * Because this delegates, a subclass that overrides only renderOperator also serves callers that
   * pass a context; override this one only when the token context changes the output.
   */
  public String renderOperatorWithContext(TokenStream context, Operator node)
      throws Exception {
    return renderOperator(node);
  }

  public String renderOperatorSymbol(Operator op)
      throws Exception {
    return null;
  }

  public String renderPair(Expression2 predicate, Expression2 transition)
      throws Exception {
    return null;
  }

  public String renderJoin(RootNode join)
      throws Exception {
    return null;
  }

  public AbstractValue renderFunction(TokenStream expr)
      throws Exception {
    return null;
  }

  public String renderLiteral(AbstractValue val)
      throws Exception {
    return null;
  }

  /**
   * No-op, so a visitor that does not handle joins leaves the join untouched.
   */
  public void visitJoin(TokenStream node, RootNode join) throws Exception {
  }

  public SelectQuery renderColumn(TokenStream node)
      throws Exception {
    return null;
  }

  public String renderSelect(SelectQuery select)
      throws Exception {
    return null;
  }

  public String renderSelectWithAlias(SelectQuery select, String config,
                                      String alias)
      throws Exception {
    return null;
  }

  public String renderQualified(String column,
                                String alias,
                                String tableName)
      throws Exception {
    return null;
  }

  public String renderList(ExpressionList<SelectQuery> select)
      throws Exception {
    return null;
  }

  public Expression2 renderSubquery(TokenStream node)
      throws Exception {
    return null;
  }

  public String renderValue(Expression2 value)
      throws Exception {
    return null;
  }

  public ParserOptions getDialect() {
    return null;
  }

  /**
   * One of the few non-null defaults here; getDialect and getKeywords still return null.
   */
  public VisitFlags getDefaultFlags() {
    return VisitFlags.DEFAULT;
  }

  public String renderString(String str)
      throws Exception {
    return null;
  }

  public String renderSource(Comparison node)
      throws Exception {
    return null;
  }

  public String[] getKeywords() {
    return null;
  }

  public ConnectionHandle2 renderCondition(TokenStream node)
      throws Exception {
    return null;
  }

  /**
   * Returns the left handle unchanged, so without an override the node adds nothing to the table
   * reference.
   */
  public ConnectionHandle2 renderWithTable(TokenStream node, ConnectionHandle2 left) throws Exception {
    return left;
  }

  public Expression renderCast(TokenStream expr, Expression2 value, FilterOperator operator, Command2 kind)
      throws Exception {
    return null;
  }

  public String renderTypeName(Command2 kind) {
    return null;
  }

  public String renderParameter(Literal val) {
    return null;
  }

  /**
   * Static, so subclasses cannot override it; resolution is done entirely by
   * ExpressionUtil.resolve with the given class.
   */
  public static Expression2 resolveValue(TokenStream expr, Command2 objectClass) throws Exception {
    return ExpressionUtil.resolve(expr, objectClass);
  }

  public ConnectionHandle2 renderTableRef(ConnectionHandle2 join, SelectFilter context, TokenStream expr) throws Exception {
    return null;
  }

  public String renderHeaderWithTable(HeaderNode header, ConnectionHandle2 tableRef) throws Exception {
    return null;
  }


  /** The name a column named by the token has at the source, or null when the token's text is the name. */
  public String mapName(Token token) throws Exception {
    return null;
  }
}
