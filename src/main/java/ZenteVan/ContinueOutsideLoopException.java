/*
 * Error raised for an rsb:continue found outside an enum or call, carrying its element location.
 */
package ZenteVan;

public class ContinueOutsideLoopException extends ElementException {
    public ContinueOutsideLoopException(ElementDef location) {
        super("rsb:continue", "rsb:continue can only be used within a enum or call", location);
    }
}
