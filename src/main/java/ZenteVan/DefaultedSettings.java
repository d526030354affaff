/*
 * A QueryBuilder whose options come from the context's dialect, or from ParserOptions.DEFAULT when
 * the context or its dialect is null; copy and clone both build a new instance on the same
 * context.
 */
package ZenteVan;

class DefaultedSettings extends QueryBuilder {

    public DefaultedSettings(AbstractExpressionVisitor ctx) {
        super(ctx);
        if(ctx!=null && ctx.getDialect()!=null) {
            setOptions(ctx.getDialect());
        } else {
            setOptions(ParserOptions.DEFAULT);
        }
    }

    @Override
    public QueryBuilder copy() {
        return new DefaultedSettings(getContext());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

}
