/*
 * Object-typed attribute holding named values in insertion order. lookup scans them linearly and
 * returns the first value whose name equals the key, or null.
 */
package ZenteVan;

import java.util.ArrayList;

class PropertyMap extends AttributeBase {

    protected ArrayList<NamedItem> items = new ArrayList<NamedItem>();

    public int size() {
        return items.size();
    }

    public AttributeBase lookup(String key) {
        for (int i = 0; i < items.size(); i++) {
            NamedItem m = items.get(i);
            if (m.name.equals(key))
                return m.value;
        }

        return null;
    }

    @Override
    public Element getType() {
        return Element.Object;
    }

    @Override
    public String describe() {
        return "{...}";
    }
}
