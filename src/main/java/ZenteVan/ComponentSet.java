package ZenteVan;

import java.util.Vector;

/**
 * The components of one repetition of a composite EDI data element, in order.
 */
public class ComponentSet {
    private final Vector<Component> items = new Vector<Component>();

    public int size() {
        return items.size();
    }

    public Component get(int index) {
        return items.get(index);
    }

    public void add(Component component) {
        items.add(component);
    }

    /** Replaces the component at the given position. */
    public void set(Component component, int index) {
        items.set(index, component);
    }
}
