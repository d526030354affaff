/*
 * Evaluates an expression for a row within a context, producing a result for the expected type.
 */
package ZenteVan;

public interface ExpressionEvaluator2 {
    QueryResult evaluate(EvalContext context, Object row, TypeHandler expected) throws SqlException;
}
