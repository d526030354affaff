/*
 * SQL function TOSTRING that converts its single argument to a string, with an empty string when
 * the conversion gives no value.
 */
package ZenteVan;

public class ToStringFunction extends AbstractFunction
{
    public ToStringFunction() {
        super("TOSTRING", 12, 1, 1);
    }
    
    @Override
    public Object evaluate(final EvalContext evalContext, final Object[] args) throws Exception {
        this.checkArguments(args);
        // The extra guard keeps an empty or null argument array from failing and returns an empty
        // string instead.
        if (args != null && args.length > 0) {
            return converter.asString(args[0], "");
        }
        return "";
    }
}
