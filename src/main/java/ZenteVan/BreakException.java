/*
 * Signals an rsb:break used outside an enum or call element.
 */
package ZenteVan;

public class BreakException extends ElementException
{
    public BreakException(ElementDef source) {
        super("rsb:break", "rsb:break can only be used within a enum or call", source);
    }
}
