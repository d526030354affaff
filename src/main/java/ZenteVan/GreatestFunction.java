package ZenteVan;

import java.util.List;

public final class GreatestFunction extends ColumnFunctionExpression {

    private ExprValue resultType2;

    public GreatestFunction(FunctionCall functionCall, List<Expression> children) {
        super(functionCall, "GREATEST", children);
    }

    @Override
    public Object evaluate(ExprContext context, RowSource values) throws Exception {
        Object result = super.evaluate(context, values);
        if (result == null) {
            return null;
        }
        final ExprValue typeInfo = this.compile(context);
        return context.getMetadata().convert(result, typeInfo.sqlType, typeInfo.typeName, null);
    }

    @Override
    public ExprValue compile(ExprContext context) throws Exception {
        if (resultType2 == null) {
            int count = argCount();
            for (int i = 0; i < count; i += 1) {
                ExprValue type2 = argAt(i).compile(context);
                if (resultType2 == null || TypePrecedence.ranksBelow(resultType2.sqlType, type2.sqlType)) {
                    resultType2 = type2;
                }
            }
            if (resultType2 == null) {
                throw ErrorBuilder.create(ErrorCategory.SQL, "Invalid GREATEST expression.");
            }
        }
        return resultType2;
    }

}
