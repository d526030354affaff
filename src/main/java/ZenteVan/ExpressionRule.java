package ZenteVan;

/** Declares interface for rules of whether and how to alter query expressions */
public interface ExpressionRule {
  /** Generate new expression by applying this rule */
  ConnectionHandle2 applyRule(ConnectionHandle2 valueExpr, ExpressionKind typeInfo);

  /** Determine if this rule should be applied before applyRule(). */
  boolean isMatch(ConnectionHandle2 valueExpr, ExpressionKind typeInfo);

  /** Indicates whether this rule should be applied for this expression. */
  boolean isApplicable(ConnectionHandle2 valueExpr, ExpressionKind typeInfo);
}
