package ZenteVan;

/** A condition or other operator expression (comparisons, AND/OR, NOT, subqueries). */
public abstract class Expression extends BaseExpression {

  protected Expression() {
    super();
  }
}
