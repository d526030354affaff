package ZenteVan;

class DefaultedSettings extends BaseSettings2 {

    public DefaultedSettings(ExecutionContext ctx) {
        super(ctx);
        if(ctx!=null && ctx.getDialect()!=null) {
            setDialect(ctx.getDialect());
        } else {
            setDialect(ParserOptions.DEFAULT.getDialect());
        }
    }

    @Override
    public BaseSettings2 copy() {
        return new DefaultedSettings(getContext());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

}
