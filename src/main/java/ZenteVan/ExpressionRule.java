package ZenteVan;

/** Declares interface for rules of whether and how to alter query expressions */
public interface ExpressionRule {
  /** Generate new expression by applying this rule */
  Database applyRule(Database valueExpr, TypeDescriptor typeInfo);

  /** Determine if this rule should be applied before applyRule(). */
  boolean isMatch(Database valueExpr, TypeDescriptor typeInfo);

  /** Indicates whether this rule should be applied for this expression. */
  boolean isApplicable(Database valueExpr, TypeDescriptor typeInfo);
}
