package ZenteVan;

/**
 * Base of the values of an EDI segment: a data element (RepeatingField) or one component of a
 * composite element (Component).
 */
public abstract class BaseField implements Cloneable {

    /**
     * True when this value has a component of the given name and that component holds a value.
     */
    public abstract boolean containsElement(String name);

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
