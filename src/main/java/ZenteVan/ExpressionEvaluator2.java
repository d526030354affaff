package ZenteVan;

public interface ExpressionEvaluator2 {
    EvalResult evaluate(EvalContext context, Object row, TypeHandler expected) throws SqlException;
}
